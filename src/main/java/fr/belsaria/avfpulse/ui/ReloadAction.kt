package fr.belsaria.avfpulse.ui

/**
 * Calls reload() on the view model.
 */
private class ReloadAction(private val viewModel: PulseViewModel) : () -> Unit {
    override fun invoke() { viewModel.reload() }
}

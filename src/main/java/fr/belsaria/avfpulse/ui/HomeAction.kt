package fr.belsaria.avfpulse.ui

/**
 * Calls home() on the view model.
 */
private class HomeAction(private val viewModel: PulseViewModel) : () -> Unit {
    override fun invoke() { viewModel.home() }
}

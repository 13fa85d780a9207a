/*
 * Exposes PulseViewModel.saveRecordedEdit as a no-argument function value.
 */
package fr.belsaria.avfpulse.ui

private class SaveRecordedEditRef(private val viewModel: PulseViewModel) : () -> Unit {
    override fun invoke() { viewModel.saveRecordedEdit() }
}

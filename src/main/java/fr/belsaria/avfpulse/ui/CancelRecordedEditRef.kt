/*
 * Exposes PulseViewModel.cancelRecordedEdit as a no-argument function value.
 */
package fr.belsaria.avfpulse.ui

private class CancelRecordedEditRef(private val viewModel: PulseViewModel) : () -> Unit {
    override fun invoke() { viewModel.cancelRecordedEdit() }
}

/*
 * Zero-argument callable that calls finishEnrichment on its held FollowUpViewModel.
 */
package fr.belsaria.avfpulse.ui

private class FinishEnrichmentAction(
    private val viewModel: FollowUpViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.finishEnrichment()
    }
}

package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.Attack

/**
 * One-argument action passing the Attack to showSummary on the view model.
 */
private class ShowSummaryAction(private val viewModel: PulseViewModel) : (Attack) -> Unit {
    override fun invoke(attack: Attack) { viewModel.showSummary(attack) }
}

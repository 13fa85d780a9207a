/*
 * Wraps the view model's setCycle call as a plain Boolean callback.
 */
package fr.belsaria.avfpulse.ui

internal class FollowUpCycleSetter(private val viewModel: FollowUpViewModel) : (Boolean) -> Unit {
    override fun invoke(cycle: Boolean) {
        viewModel.setCycle(cycle)
    }
}

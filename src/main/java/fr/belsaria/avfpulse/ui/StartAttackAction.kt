package fr.belsaria.avfpulse.ui

/**
 * Calls startAttack() on the view model.
 */
private class StartAttackAction(private val viewModel: PulseViewModel) : () -> Unit {
    override fun invoke() { viewModel.startAttack() }
}

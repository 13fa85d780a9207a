package fr.belsaria.avfpulse.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls startAttack() on the receiver, which must be a PulseViewModel.
 */
private class StartAttackAction(receiver: Any) : FunctionReferenceImpl(0, receiver, PulseViewModel::class.java, "startAttack", "startAttack()V", 0), () -> Any? {
    override fun invoke() { (this.receiver as PulseViewModel).startAttack() }
}

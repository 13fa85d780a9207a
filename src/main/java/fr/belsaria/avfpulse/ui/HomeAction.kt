package fr.belsaria.avfpulse.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls home() on the receiver, which must be a PulseViewModel.
 */
private class HomeAction(receiver: Any) : FunctionReferenceImpl(0, receiver, PulseViewModel::class.java, "home", "home()V", 0), () -> Any? {
    override fun invoke() { (this.receiver as PulseViewModel).home() }
}

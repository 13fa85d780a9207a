package fr.belsaria.avfpulse.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls reload() on the receiver, which must be a PulseViewModel.
 */
private class ReloadAction(receiver: Any) : FunctionReferenceImpl(0, receiver, PulseViewModel::class.java, "reload", "reload()V", 0), () -> Any? {
    override fun invoke() { (this.receiver as PulseViewModel).reload() }
}

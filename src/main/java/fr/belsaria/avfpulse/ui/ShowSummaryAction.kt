package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.Attack
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument action passing the Attack to showSummary on the receiver, which must be a
 * PulseViewModel.
 */
private class ShowSummaryAction(receiver: Any) : FunctionReferenceImpl(1, receiver, PulseViewModel::class.java, "showSummary", "showSummary(Lfr/belsaria/avfpulse/data/model/Attack;)V", 0), (Attack) -> Any? {
    override fun invoke(attack: Attack) { (this.receiver as PulseViewModel).showSummary(attack) }
}

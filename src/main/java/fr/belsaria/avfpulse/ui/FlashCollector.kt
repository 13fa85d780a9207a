/*
 * Answers each peak event with an optional haptic tick and a 130 ms flash, by raising the shared
 * flash flag and lowering it after the delay.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class FlashCollector(
    private val haptics: HapticFeedback,
    private val hapticEnabledDelegate: State<Boolean>,
    private val flashDelegate: MutableState<Boolean>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (hapticEnabledDelegate.value) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        flashDelegate.value = true
        // Emit suspends here, so the next event is not handled until this flash has been cleared.
        delay(130)
        flashDelegate.value = false
    }
}

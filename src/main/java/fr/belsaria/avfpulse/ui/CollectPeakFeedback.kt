/*
 * Collects the view model's peak feedback for as long as the calling coroutine runs, turning each
 * event into a haptic tick and a brief flash.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback

internal suspend fun collectPeakFeedback(
    viewModel: PulseViewModel,
    haptics: HapticFeedback,
    hapticEnabledDelegate: State<Boolean>,
    flashDelegate: MutableState<Boolean>,
) {
    viewModel.peakFeedback.collect(
        FlashCollector(haptics, hapticEnabledDelegate, flashDelegate),
    )
}

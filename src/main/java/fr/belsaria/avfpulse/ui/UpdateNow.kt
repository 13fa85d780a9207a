/*
 * Writes the wall-clock time into the shared state every 250 ms until the calling coroutine is
 * cancelled.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

internal suspend fun updateNow(nowDelegate: MutableLongState) {
    while (true) {
        nowDelegate.longValue = System.currentTimeMillis()
        delay(250)
    }
}

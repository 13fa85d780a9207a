/*
 * Tracks one press-and-drag on a vertical gauge. It shows a live draft intensity while the pointer
 * moves and commits that value when the pointer lifts. The draft is reset to null on every exit
 * path, including cancellation.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal suspend fun AwaitPointerEventScope.trackDraft(
    draftDelegate: MutableState<Int?>,
    latestCommitDelegate: State<(Int) -> Unit>,
) {
    val down = awaitFirstDown()
    down.consume()
    draftDelegate.value = intensityAt(down.position.y)

    try {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id }

            // If the pointer disappears or another handler consumes its change, tracking stops
            // without committing.
            if (change == null || change.isConsumed) break

            draftDelegate.value = intensityAt(change.position.y)
            change.consume()

            if (!change.pressed) {
                // The callback is read through State, so the latest lambda after recomposition is
                // the one called.
                latestCommitDelegate.value(requireNotNull(draftDelegate.value))
                break
            }
        }
    } finally {
        draftDelegate.value = null
    }
}

// Maps a vertical position inside the padded gauge to 0..10, top being 10.
private fun AwaitPointerEventScope.intensityAt(y: Float): Int {
    val pad = 12.dp.toPx()
    // With pad 12 px and height 144 px, y = 72 gives (1 − 60/120) × 10 = 5. A touch inside the top
    // pad gives more than 10 and is clamped to 10.
    return ((1f - (y - pad) / (size.height - 2f * pad)) * 10f).roundToInt().coerceIn(0, 10)
}

/*
 * Draws a "PIC" button that reports, through onRelease, how many milliseconds a touch was held. A
 * touch is followed from first down until it lifts, leaves the bounds or is consumed elsewhere,
 * and only a lift inside reports. The pressed state drives the artwork and blocks the
 * accessibility click during a touch.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import fr.belsaria.avfpulse.R

@Composable
fun PeakPressButton(
    attackId: Long,
    enabled: Boolean,
    modifier: Modifier,
    onRelease: (Long) -> Unit
) {
    // Keyed on attackId, so a new attack starts unpressed.
    var pressed by remember(attackId) { mutableStateOf(false) }
    // The gesture coroutine outlives recompositions, so it reads the newest callback here without
    // restarting.
    val latestRelease by rememberUpdatedState(onRelease)
    Box(
        modifier = modifier.semantics {
            role = Role.Button
            contentDescription = "PIC"
            if (!enabled) disabled()
            // Durée d'appui inconnue au clavier/accessibilité : 0 = pic bref par défaut.
            onClick(label = "Enregistrer un PIC bref") {
                // Refusing while pressed keeps one physical press from being reported twice.
                if (enabled && !pressed) {
                    latestRelease(0L)
                    true
                } else {
                    false
                }
            }
        }.pointerInput(attackId, enabled) {
            // Keys enabled, so toggling it restarts this block and turns gesture handling on or
            // off.
            if (!enabled) return@pointerInput
            awaitEachGesture {
                val down = awaitFirstDown()
                down.consume()
                pressed = true
                try {
                    while (true) {
                        val event = awaitPointerEvent()
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (change.isConsumed) break
                        val inside = change.position.x in 0f..size.width.toFloat() &&
                            change.position.y in 0f..size.height.toFloat()
                        // Sliding off cancels with no report: in a 200x100 box, x = 210 ends the
                        // loop.
                        if (!inside) break
                        change.consume()
                        if (!change.pressed) {
                            // Down at uptime 1000 and up at 1350 report 350; a negative gap
                            // becomes 0.
                            latestRelease((change.uptimeMillis - down.uptimeMillis).coerceAtLeast(0L))
                            break
                        }
                    }
                } finally {
                    // Runs on every exit, including cancellation, so the artwork never stays
                    // pressed.
                    pressed = false
                }
            }
        },
        contentAlignment = Alignment.TopStart
    ) {
        CommandArtwork(R.drawable.bouton_pic, pressed, Modifier.fillMaxSize())
    }
}

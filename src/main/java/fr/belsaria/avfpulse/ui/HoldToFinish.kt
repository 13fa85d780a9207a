/*
 * Draws a button that ends the seizure only after a one-second hold, showing a progress bar along
 * the bottom while the finger stays down. A press starts a timer coroutine that raises progress
 * from 0 to 1 and then calls the latest onFinish; lifting the finger first cancels the timer. The
 * press, the progress and the artwork's pressed look share the two remembered states. An
 * accessibility long-click ends the seizure at once, and both paths only act while enabled is true
 * and the lifecycle is at least RESUMED.
 */
package fr.belsaria.avfpulse.ui

import android.os.SystemClock
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import fr.belsaria.avfpulse.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun HoldToFinish(enabled: Boolean, onFinish: () -> Unit) {
    // pressed drives the artwork's pressed look; progress is the held fraction, from 0 to 1.
    var pressed by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    // Both the semantics action and a running gesture call the newest onFinish, with no restart of
    // pointerInput when only the lambda changes.
    val finish by rememberUpdatedState(onFinish)
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    // When the screen is paused or stopped, the button reports itself disabled and ignores
    // touches, even if enabled is true.
    val canInteract = enabled && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.872973f)
            .testTag("finish")
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = "Terminer la crise. Maintenir une seconde."
                if (!canInteract) disabled()
                // The accessibility action skips the one-second hold and returns false when the
                // button can't be used.
                onLongClick(label = "Terminer la crise") {
                    if (canInteract) {
                        finish()
                        true
                    } else {
                        false
                    }
                }
            }
            .pointerInput(canInteract) {
                // pointerInput restarts whenever canInteract changes; while it is false, no
                // detector is installed, so presses do nothing.
                if (!canInteract) return@pointerInput
                detectTapGestures(
                    onPress = {
                        pressed = true; coroutineScope {
                        // Progress fills over one second of holding; finish fires once it reaches 1.
                        val timer = launch {
                            try {
                                // Progress is the elapsed time since the press, not a count of
                                // frames, so a late delay doesn't slow the fill: 500 ms gives 0.5,
                                // and anything past 1000 ms is clamped to 1.
                                val start = SystemClock.uptimeMillis()
                                do {
                                    progress =
                                        ((SystemClock.uptimeMillis() - start) / 1000f).coerceAtMost(1f)
                                    if (progress < 1f)
                                        // About one frame between updates; it is skipped once
                                        // progress is full, so finish runs at once.
                                        delay(16)
                                } while (progress < 1f)
                                // Releasing the finger before one second cancels the timer inside
                                // delay, so this line is never reached.
                                finish()
                            } finally {
                                // The reset also runs after finish, so the bar hides even while
                                // the finger is still down.
                                progress = 0f
                            }
                        }
                        try {
                            // Returns when the finger lifts or the gesture is cancelled; the
                            // finally block also runs if the detector restarts.
                            tryAwaitRelease()
                        } finally {
                            // Cancelling lets coroutineScope return instead of waiting for the
                            // timer.
                            timer.cancel()
                            progress = 0f
                            pressed = false
                        }
                    }
                    },
                )
            },
        shape = RoundedCornerShape(28.dp),
        color = Color.Transparent,
        border = null,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            CommandArtwork(
                resource = R.drawable.bouton_fin_crise,
                pressed = pressed && canInteract,
                modifier = Modifier.fillMaxSize(),
            )
            // The bar only appears during a hold.
            if (progress > 0f) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(0.72f)
                        .padding(bottom = 8.dp),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.2f),
                    drawStopIndicator = {},
                )
            }
        }
    }
}

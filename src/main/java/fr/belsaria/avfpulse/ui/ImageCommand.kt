/*
 * Draws a drawable as a button that shows a press only by animating the artwork. ImageCommand owns
 * an interaction source that clickable feeds. It collects the pressed state from that source and
 * passes it to CommandArtwork. CommandArtwork animates scale, downward offset and shadow over 65
 * ms, and switches opacity at once.
 */
package fr.belsaria.avfpulse.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

// L'état pressé ne fait qu'ajuster compression, profondeur, relief et opacité sans ajouter de coloris.
@Composable
fun CommandArtwork(
    @DrawableRes resource: Int,
    pressed: Boolean,
    modifier: Modifier = Modifier
) {
    // When pressed, the artwork shrinks to 95.5 percent, so a 100 px image becomes 95.5 px, scaled
    // around the layer's centre.
    val scale = animateFloatAsState(
        targetValue = if (pressed) 0.955f else 1f,
        animationSpec = tween(durationMillis = 65),
        label = "compression"
    )
    // When pressed, the artwork sinks by 2 dp.
    val depth = animateFloatAsState(
        targetValue = if (pressed) 2f else 0f,
        animationSpec = tween(durationMillis = 65),
        label = "depth"
    )
    // L'élévation simule une faible casquette lumineuse au repos et s'efface pendant la pression.
    val relief = animateFloatAsState(
        targetValue = if (pressed) 1f else 7f,
        animationSpec = tween(durationMillis = 65),
        label = "relief"
    )
    Image(
        painter = painterResource(resource),
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = modifier.graphicsLayer {
            // The animated values are read inside the layer block, so each animation frame updates
            // the layer.
            scaleX = scale.value
            scaleY = scale.value
            // The dp values become pixels through the layer's density; 2 dp at density 3 gives 6
            // px.
            translationY = depth.value.dp.toPx()
            // A 50 percent corner radius gives a pill or circle outline, which the shadow follows.
            shape = RoundedCornerShape(50)
            shadowElevation = relief.value.dp.toPx()
            // Opacity is not animated, so it jumps as soon as the press starts.
            alpha = if (pressed) 0.92f else 1f
        }
    )
}

@Composable
fun ImageCommand(
    @DrawableRes resource: Int,
    label: String,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The source is remembered so the same one survives recomposition and keeps tracking the
    // press.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // A null indication removes the default ripple, so the artwork animation is the only feedback;
    // onClickLabel names the action for accessibility.
    Box(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Button,
            onClickLabel = label,
            onClick = onClick
        )
    ) {
        CommandArtwork(
            resource = resource,
            pressed = pressed,
            modifier = Modifier.fillMaxSize()
        )
    }
}

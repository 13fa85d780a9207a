/*
 * Draws a tappable pain map over a front or rear body picture and reports zone and side pairs to a
 * toggle callback. PainFace and PainRear only choose the region list and drawable, then hand
 * everything to PainMap. PainMap sizes a 2:3 box and turns taps into normalized coordinates. It
 * toggles the first region that contains the tap, and paints a red highlight over regions whose
 * isSelected is true for the current locations. When a callback is given, each region also gets a
 * small semantics box, so accessibility services can toggle it the same way.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import fr.belsaria.avfpulse.R
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import kotlin.math.max

/**
 * Front view: uses faceRegions and the face drawable, and becomes display-only when onToggle is
 * null.
 */
@Composable
fun PainFace(
    locations: List<PainLocation>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onToggle: ((PainZone, PainSide) -> Unit)? = null,
) = PainMap(
    locations = locations,
    modifier = modifier,
    enabled = enabled,
    onToggle = onToggle,
    regions = faceRegions,
    asset = R.drawable.face_localization,
)

/**
 * Rear view: same behaviour as PainFace, with rearRegions and the rear drawable.
 */
@Composable
fun PainRear(
    locations: List<PainLocation>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onToggle: ((PainZone, PainSide) -> Unit)? = null,
) = PainMap(
    locations = locations,
    modifier = modifier,
    enabled = enabled,
    onToggle = onToggle,
    regions = rearRegions,
    asset = R.drawable.rear_localization,
)

@Composable
private fun PainMap(
    locations: List<PainLocation>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onToggle: ((PainZone, PainSide) -> Unit)? = null,
    regions: List<FaceRegion>,
    asset: Int,
) {
    // The pointerInput block restarts only when enabled, the callback's nullness or regions
    // change. These states let a running tap detector still call the newest callback and read the
    // newest locations.
    val currentToggle = rememberUpdatedState(onToggle)
    val currentList = rememberUpdatedState(locations)
    BoxWithConstraints(
        modifier = modifier.aspectRatio(2f / 3f).pointerInput(enabled, onToggle != null, regions) {
            // Returning here means no tap detector is installed, so taps are ignored while
            // disabled or without a callback.
            if (!enabled || currentToggle.value == null) return@pointerInput
            // Tap pixels are divided by the box size, giving 0..1 coordinates. For example, a tap
            // at (150, 300) in a 300×450 box tests (0.5, 0.667). If regions overlap, list order
            // decides which one wins.
            detectTapGestures { offset ->
                regions
                    .firstOrNull { region -> region.contains(offset.x / size.width, offset.y / size.height) }
                    ?.let { region ->
                        // A lower-jaw tap toggles an already recorded jaw entry on the same side.
                        val recordedZone =
                            if (
                                region.zone == PainZone.LOWER_JAW &&
                                    currentList.value.any {
                                        it.zone == PainZone.JAW && it.side == region.side
                                    }
                            ) {
                                PainZone.JAW
                            } else {
                                region.zone
                            }
                        currentToggle.value?.invoke(recordedZone, region.side)
                    }
            }
        },
    ) {
        // These are the box's dp values as plain floats, used to turn normalized anchors into Dp
        // offsets for the semantics boxes.
        val w = maxWidth.value
        val h = maxHeight.value

        // Regions are scaled by the whole box, so they line up with the picture only where Fit
        // leaves no margin, that is when the drawable is itself 2:3.
        Image(
            painter = painterResource(asset),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
        Canvas(Modifier.fillMaxSize()) {
            val selected = regions.filter { region -> region.isSelected(locations) }

            // reduce throws on an empty list. Skipping the drawing when nothing is selected avoids
            // that, and a non-empty selection also means regions is non-empty.
            if (selected.isNotEmpty()) {
                // Builds a closed polygon from the region's normalized outline, scaled to canvas
                // pixels.
                fun path(region: FaceRegion) = Path().apply {
                    region.outline.forEachIndexed { index, point ->
                        val x = point.x * size.width
                        val y = point.y * size.height
                        if (index == 0) moveTo(x, y) else lineTo(x, y)
                    }
                    close()
                }

                // Merging selected shapes first means overlaps are filled once, so alpha does not
                // double where two regions meet.
                val union = selected.map(::path).reduce { a, b -> Path.combine(PathOperation.Union, a, b) }
                val allRegions = regions.map(::path).reduce { a, b -> Path.combine(PathOperation.Union, a, b) }

                // Keeps the halo strokes from spilling onto parts of the picture outside every
                // region.
                clipPath(allRegions, ClipOp.Intersect) {
                    // Six centred strokes from 0.3% to 1.8% of the width, each at 2.5% alpha. They
                    // stack six deep at the outline and thin out outward, so the glow fades away
                    // from the edge.
                    repeat(6) { ring ->
                        drawPath(
                            path = union,
                            color = Color(0xffff3827).copy(alpha = 0.025f),
                            style = Stroke(width = (ring + 1) * size.width * 0.003f),
                        )
                    }

                    // An offscreen layer isolates the highlight, so the DstOut strokes below erase
                    // only the highlight and not the picture.
                    drawContext.canvas.saveLayer(
                        bounds = Rect(Offset.Zero, size),
                        paint = Paint(),
                    )
                    drawPath(
                        path = union,
                        color = Color(0xffff3025).copy(alpha = 0.49f),
                    )

                    // Clipping to the union keeps each warm gradient inside the selected shape.
                    clipPath(union, ClipOp.Intersect) {
                        selected.forEach { region ->
                            val center = Offset(
                                x = region.anchor.x * size.width,
                                y = region.anchor.y * size.height,
                            )
                            // The radius is 0.8 of the region's larger pixel extent. For example,
                            // width 0.1 and height 0.05 on a 300×450 canvas give max(30, 22.5) ×
                            // 0.8 = 24 px.
                            val radius = max(
                                region.width * size.width,
                                region.height * size.height,
                            ) * 0.8f
                            drawCircle(
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        Color(0xffff9a48).copy(alpha = 0.45f),
                                        Color.Transparent,
                                    ),
                                    center = center,
                                    radius = radius,
                                ),
                                radius = radius,
                                center = center,
                            )
                        }
                    }

                    // Soften the edge of the highlighted layer.
                    repeat(8) { ring ->
                        drawPath(
                            path = union,
                            color = Color.Black.copy(alpha = 0.17f),
                            style = Stroke(width = (ring + 1) * size.width * 0.003f),
                            blendMode = BlendMode.DstOut,
                        )
                    }
                    // Composites the offscreen layer back. It must pair with the saveLayer above
                    // inside the same clip.
                    drawContext.canvas.restore()
                }
            }
        }
        // Semantics boxes exist only when a callback is present. Each is 4% of the width by 3% of
        // the height, centred on the anchor by the half-size offset. For example, at 300 dp wide
        // it is 12 dp, placed at anchor.x × 300 − 6.
        regions.forEach { region ->
            val selected = region.isSelected(locations)
            if (onToggle != null) {
                Box(
                    modifier = Modifier
                        .offset(x = Dp((region.anchor.x - 0.02f) * w), y = Dp((region.anchor.y - 0.015f) * h))
                        .size(Dp(0.04f * w), Dp(0.03f * h))
                        .testTag("location-${region.zone.name}-${region.side.name}")
                        .semantics(mergeDescendants = false) {
                            contentDescription = "${region.zone.label()} · ${region.side.label()}"
                            this.selected = selected
                            role = Role.Button
                            stateDescription = if (selected) "Zone sélectionnée" else "Zone non sélectionnée"
                            // The node is marked disabled for accessibility, and the click action
                            // below also refuses to act.
                            if (!enabled) disabled()
                            onClick(label = if (selected) "Désélectionner" else "Sélectionner") {
                                if (enabled) {
                                    // This repeats the jaw substitution of the tap path, so both
                                    // must change together. It calls the onToggle captured in this
                                    // composition rather than the updated state.
                                    onToggle(
                                        if (
                                            region.zone == PainZone.LOWER_JAW &&
                                                currentList.value.any { it.zone == PainZone.JAW && it.side == region.side }
                                        ) PainZone.JAW else region.zone,
                                        region.side,
                                    )
                                    // Returning true reports the action as handled. The false
                                    // branch tells the accessibility service that nothing
                                    // happened.
                                    true
                                } else false
                            }
                        }
                )
            }
        }
    }
}

/*
 * Builds the shared look of the Compose screens: a palette, a glowing rounded-surface modifier,
 * and small components drawn on it. NeonPanel and NavigationCard both get their background, glow
 * and border from neonSurface. NavigationCard puts a PulseIcon next to its texts. PulseIcon and
 * SignalWaveformIcon draw on a 24-unit grid that they scale to whatever size the canvas gets.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.ui.theme.pulseCyan

/**
 * Shared accent colours. electricBlue is the default accent for neonSurface and NeonPanel and the
 * lower end of the Chart icon's gradient.
 */
val electricBlue = Color(0xFF159EEE)
val iceBlue = Color(0xFF96D7FF)
val mutedBlue = Color(0xFF8DAAC5)
val ember = Color(0xFFFF9A52)
val treatmentPurple = Color(0xFFCA9AFF)

fun Modifier.neonSurface(
    accent: Color = electricBlue,
    radius: Dp = 22.dp,
    crisis: Boolean = false,
): Modifier = drawBehind {
    // The glow is 28 rounded-rect strokes of width 1 to 28 dp. Each stroke is centred on the
    // bounds edge, so at 10 dp outside the edge only the strokes wider than 20 dp overlap (8 of
    // them). Their tiny alphas stack, so the glow fades with distance from the edge.
    val cornerRadius = CornerRadius(radius.toPx())
    repeat(28) { index ->
        drawRoundRect(
            color = (if (crisis) Color(0xFFFF183C) else accent).copy(alpha = if (crisis) 0.009f else 0.0025f),
            cornerRadius = cornerRadius,
            style = Stroke(width = (index + 1).dp.toPx()),
        )
    }
}
    .background(
        brush = if (crisis) {
            // Crisis fills run from top to bottom.
            Brush.verticalGradient(
                listOf(Color(0xFFFF4528), Color(0xFFD80722), Color(0xFF84081D)),
            )
        } else {
            // With no start or end given, this gradient spans the drawn area diagonally from the
            // top-left corner.
            Brush.linearGradient(
                listOf(Color(0xFF063351), Color(0xFF061B32), Color(0xFF020E1C)),
            )
        },
        shape = RoundedCornerShape(radius),
    )
    .border(
        width = if (crisis) 1.5.dp else 1.dp,
        brush = Brush.verticalGradient(listOf(accent, accent.copy(alpha = 0.35f))),
        shape = RoundedCornerShape(radius),
    )

/**
 * A column on a non-crisis neonSurface with the default radius. Padding comes after the surface,
 * so content sits 18 dp inside the glow edge with 12 dp between children.
 */
@Composable
fun NeonPanel(
    modifier: Modifier = Modifier,
    accent: Color = electricBlue,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier.neonSurface(accent).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
fun StatusDot(color: Color, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a size set there wins over the 10 dp default.
    Box(
        modifier = modifier
            .size(10.dp)
            .drawBehind {
                // The halo radius is 1.6 × the width, which is 16 dp on a 10 dp dot. drawBehind
                // does not clip, so the halo spills past the box. The solid background is painted
                // afterwards, on top of it.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(color.copy(alpha = 0.35f), Color.Transparent),
                    ),
                    radius = 1.6f * size.width,
                )
            }
            .background(color, CircleShape),
    )
}

/**
 * A small pulse line, drawn on the 24 × 24 grid that PulseIcon uses.
 */
@Composable
fun SignalWaveformIcon(modifier: Modifier = Modifier, color: Color = pulseCyan) {
    Canvas(modifier = modifier.size(24.dp)) {
        // Grid units become pixels per axis. On a 24 dp canvas one unit is 1 dp. A non-square size
        // stretches the line.
        val sx = size.width / 24f
        val sy = size.height / 24f
        val path = Path().apply {
            // The line is flat at mid-height, then spikes up to y 5, down to y 19 and back to 12
            // before it runs out flat.
            listOf(1f to 12f, 6f to 12f, 9f to 5f, 13f to 19f, 16f to 9f, 18f to 12f, 23f to 12f)
                .forEachIndexed { index, (x, y) -> if (index == 0) moveTo(x * sx, y * sy) else lineTo(x * sx, y * sy) }
        }
        // The stroke width scales with sx only, so it stays 2 units wide horizontally.
        drawPath(path, color, style = Stroke(width = 2f * sx, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/**
 * Draws one symbol with 24-unit coordinates. Tint colours every symbol except Chart, which always
 * uses its own gradient, and Pen, which has fixed inner details.
 */
@Composable
fun PulseIcon(
    symbol: PulseSymbol,
    modifier: Modifier = Modifier,
    tint: Color = pulseCyan,
) {
    Canvas(modifier = modifier.size(28.dp)) {
        val sx = size.width / 24f
        val sy = size.height / 24f
        withTransform({
            // The pivot at the origin keeps (0,0) at the top-left. Stroke widths scale too, so 1.5
            // units is 1.75 dp on the 28 dp default.
            scale(sx, sy, pivot = Offset.Zero)
        }) {
            val stroke = Stroke(width = 1.5f, cap = StrokeCap.Round, join = StrokeJoin.Round)
            when (symbol) {
                PulseSymbol.Flame -> {
                    val path = Path().apply {
                        moveTo(12f, 1f)
                        cubicTo(17f, 7f, 9f, 8f, 15f, 12f)
                        cubicTo(17f, 10f, 18f, 8f, 17f, 6f)
                        cubicTo(27f, 16f, 18f, 24f, 12f, 23f)
                        cubicTo(3f, 23f, 1f, 15f, 7f, 9f)
                        cubicTo(6f, 14f, 9f, 14f, 9f, 11f)
                        cubicTo(8f, 7f, 15f, 7f, 12f, 1f)
                        close()
                    }
                    // The gradient range is given in grid units (0 to 24), so the flame goes from
                    // white at the top of the grid to tint at the bottom.
                    drawPath(path, Brush.verticalGradient(listOf(Color.White, tint), 0f, 24f))
                }
                PulseSymbol.History -> {
                    // Each row has a 3×3 square spanning y-1 to y+2. Its centre is y+0.5, which is
                    // where the line sits.
                    listOf(5f, 12f, 19f).forEach { y ->
                        drawRoundRect(
                            color = tint,
                            topLeft = Offset(2f, y - 1f),
                            size = Size(3f, 3f),
                            cornerRadius = CornerRadius(1f),
                        )
                        drawLine(
                            color = tint,
                            start = Offset(9f, y + .5f),
                            end = Offset(22f, y + .5f),
                            strokeWidth = 2.5f,
                            cap = StrokeCap.Round,
                        )
                    }
                }
                PulseSymbol.Chart -> {
                    // Each pair is (left x, height). Every bar ends at y 23, so the bars share a
                    // baseline and stand 3 units apart.
                    listOf(3f to 9f, 10f to 20f, 17f to 14f).forEach { (x, h) ->
                        drawRoundRect(
                            brush = Brush.verticalGradient(listOf(pulseCyan, electricBlue), 0f, 24f),
                            topLeft = Offset(x, 23f - h),
                            size = Size(4f, h),
                            cornerRadius = CornerRadius(1.5f),
                        )
                    }
                }
                PulseSymbol.Settings -> {
                    drawCircle(tint, 7f, Offset(12f, 12f), style = stroke)
                    drawCircle(tint, 2.5f, Offset(12f, 12f), style = stroke)
                    // Eight teeth 45° apart. Each reaches from radius 10 down to radius 7, where
                    // it meets the outer ring.
                    repeat(8) { index ->
                        rotate(index * 45f, pivot = Offset(12f, 12f)) {
                            drawLine(tint, Offset(12f, 2f), Offset(12f, 5f), strokeWidth = 3f, cap = StrokeCap.Round)
                        }
                    }
                }
                // The hands point to the top (length 6) and toward the lower right.
                PulseSymbol.Clock -> {
                    drawCircle(tint, 9f, Offset(12f, 12f), style = stroke)
                    drawLine(tint, Offset(12f, 6f), Offset(12f, 12f), strokeWidth = 1.5f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(12f, 12f), Offset(17f, 15f), strokeWidth = 1.5f, cap = StrokeCap.Round)
                }
                PulseSymbol.Calendar -> {
                    // The body spans y 5 to 22. The ring lines from y 2 to 7 stick out above its
                    // top edge, and a 3×2 grid of dots fills the area under the header line at y
                    // 10.
                    drawRoundRect(tint, Offset(3f, 5f), Size(18f, 17f), CornerRadius(2f), style = stroke)
                    drawLine(tint, Offset(3f, 10f), Offset(21f, 10f), strokeWidth = 1.5f)
                    listOf(7f, 17f).forEach { x -> drawLine(tint, Offset(x, 2f), Offset(x, 7f), 2f, cap = StrokeCap.Round) }
                    listOf(7f, 12f, 17f).forEach { x ->
                        listOf(14f, 18f).forEach { y -> drawCircle(tint, .8f, Offset(x, y)) }
                    }
                }
                PulseSymbol.Pen -> {
                    // Everything is drawn upright and then tilted 38° about the centre. The end
                    // caps overlap the body's ends.
                    rotate(38f, pivot = Offset(12f, 12f)) {
                        drawRoundRect(tint, Offset(8f, 3f), Size(8f, 17f), CornerRadius(2f))
                        drawRoundRect(Color(0xFF522B79), Offset(10f, 7f), Size(4f, 6f), CornerRadius(1f))
                        drawLine(Color.White, Offset(9f, 17f), Offset(15f, 17f), strokeWidth = 1.2f)
                        drawRoundRect(tint, Offset(9f, 1f), Size(6f, 3f), CornerRadius(1f))
                        drawRoundRect(tint, Offset(9f, 20f), Size(6f, 3f), CornerRadius(1f))
                    }
                }
                PulseSymbol.Face -> {
                    drawOval(tint, Offset(5f, 2f), Size(14f, 19f), style = stroke)
                    drawLine(tint, Offset(8f, 10f), Offset(10f, 10f), strokeWidth = 1.5f)
                    drawLine(tint, Offset(14f, 10f), Offset(16f, 10f), strokeWidth = 1.5f)
                    // The nose and mouth are drawn thinner (1 unit) than the eyes.
                    drawLine(tint, Offset(12f, 11f), Offset(11f, 15f), strokeWidth = 1f)
                    drawLine(tint, Offset(10f, 17f), Offset(14f, 17f), strokeWidth = 1f)
                }
                PulseSymbol.Home -> {
                    // Traces the roof and walls in one outline that includes the door notch (x 10
                    // to 14, y 15 to 22). Filling the closed path leaves the door empty.
                    val path = Path().apply {
                        moveTo(2f, 11f)
                        lineTo(12f, 2f)
                        lineTo(22f, 11f)
                        lineTo(19f, 11f)
                        lineTo(19f, 22f)
                        lineTo(14f, 22f)
                        lineTo(14f, 15f)
                        lineTo(10f, 15f)
                        lineTo(10f, 22f)
                        lineTo(5f, 22f)
                        lineTo(5f, 11f)
                        close()
                    }
                    drawPath(path, tint)
                }
                PulseSymbol.Check -> {
                    drawCircle(tint, 10f, Offset(12f, 12f), style = stroke)
                    // The path stays open, so stroking gives a tick rather than a closed triangle.
                    val path = Path().apply {
                        moveTo(6f, 12f)
                        lineTo(10f, 16f)
                        lineTo(18f, 8f)
                    }
                    drawPath(path, tint, style = stroke)
                }
            }
        }
    }
}

@Composable
fun NavigationCard(
    title: String,
    subtitle: String,
    icon: PulseSymbol,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Without onClick the card takes no clicks at all.
    val clickModifier = if (onClick == null) Modifier else Modifier.clickable(role = Role.Button, onClick = onClick)
    // clickable comes after neonSurface and before padding, so the ripple is drawn over the
    // surface and the whole card, padding included, reacts to touch.
    Row(
        modifier = modifier
            .neonSurface()
            .then(clickModifier)
            .semantics(mergeDescendants = true) {
                // Descendants are merged into one node. With no action, the card is marked
                // disabled and described as the title plus a fixed notice.
                if (onClick == null) {
                    disabled()
                    contentDescription = "$title, prochainement disponible"
                }
            }
            .padding(horizontal = 12.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PulseIcon(icon, Modifier.size(28.dp))
        // weight(1f) gives the texts all the width left after the icon and the 10 dp gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text(subtitle, color = iceBlue, fontSize = 10.sp)
        }
    }
}

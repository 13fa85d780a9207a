/*
 * Builds a report heat map of where attack pain was recorded. Each outlined region of a face or
 * rear drawing is tinted red, more opaque the more attacks selected it. LocationFrequencyFace
 * picks which drawings to show from the pain surfaces present, and FrequencyMap counts attacks per
 * region and paints them over the image.
 */
package fr.belsaria.avfpulse.report

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fr.belsaria.avfpulse.R
import fr.belsaria.avfpulse.data.model.PainSurface
import fr.belsaria.avfpulse.data.model.surface
import fr.belsaria.avfpulse.ui.FaceRegion
import fr.belsaria.avfpulse.ui.faceRegions
import fr.belsaria.avfpulse.ui.rearRegions
import fr.belsaria.avfpulse.ui.isSelected

@Composable
fun LocationFrequencyFace(data: ReportData) {
    // Both flags scan every pain location of every attack; with no attacks both are false, so only
    // the face map shows, unlabeled.
    val hasRear = data.source.attacks.any { details -> details.painLocations.any { it.zone.surface == PainSurface.REAR } }
    val hasFace = data.source.attacks.any { details -> details.painLocations.any { it.zone.surface == PainSurface.FACE } }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // The face map is hidden only when every recorded location is on the rear
        if (!hasRear || hasFace) {
            // The label appears only when both maps are shown.
            if (hasRear) Text("Face")
            FrequencyMap(data, faceRegions, R.drawable.face_localization)
        }
        if (hasRear) {
            Text("Arrière")
            FrequencyMap(data, rearRegions, R.drawable.rear_localization)
        }
    }
}
@Composable
private fun FrequencyMap(data: ReportData, regions: List<FaceRegion>, asset: Int) {
    // Number of attacks touching each region, in the order of regions
    val counts = remember(data, regions) { regions.map { region -> data.source.attacks.count { region.isSelected(it.painLocations) } } }
    // Floors the maximum at 1 so the opacity division never divides by zero, even when no region
    // was hit or the list is empty.
    val maxCount = counts.maxOrNull()?.coerceAtLeast(1) ?: 1
    Box(
        modifier = Modifier
            .width(180.dp)
            .aspectRatio(2f / 3f)
            .semantics(mergeDescendants = false) { contentDescription = "Fréquence d’enregistrement des localisations. Rouge proportionnel au nombre de crises ; pas à l’intensité." },
        contentAlignment = Alignment.TopStart,
    ) {
        // The image carries no description of its own because the surrounding Box already provides
        // one.
        Image(painter = painterResource(asset), contentDescription = null, modifier = Modifier.fillMaxSize())
        Canvas(Modifier.fillMaxSize()) {
            regions.forEachIndexed { index, region ->
                if (counts[index] > 0) {
                    // Outline points are relative to the canvas size
                    val path = Path()
                    // The first point starts the shape and each later point adds an edge; close()
                    // then joins the last point back to the first.
                    region.outline.forEachIndexed { pointIndex, point ->
                        if (pointIndex == 0) path.moveTo(point.x * size.width, point.y * size.height) else path.lineTo(point.x * size.width, point.y * size.height)
                    }
                    path.close()
                    // Opacity runs from 0.15 up to 0.8 at the busiest region, e.g. 2 attacks
                    // against a maximum of 4 gives 0.15 + 0.65·2/4 = 0.475.
                    drawPath(path, color = Color(0xFFFF4930).copy(alpha = 0.15f + (0.65f * counts[index] / maxCount)))
                }
            }
        }
    }
}

/*
 * Lets the user mark pain locations on a front or rear body diagram, and draws a compact preview
 * of the locations already chosen. PainSurfaceSelector keeps a saveable flag for which surface is
 * shown. The face/rear chips switch that flag, and the side labels are mirrored to match the view.
 * Every tap on a diagram goes through onToggle to the caller, which owns the locations list.
 * PainLocationPreview picks a layout from the surfaces the list covers, and it draws the diagrams
 * without a toggle callback.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainSurface
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.surface

@Composable
fun PainSurfaceSelector(
    locations: List<PainLocation>,
    enabled: Boolean = true,
    onToggle: (PainZone, PainSide) -> Unit,
) {
    // Start on the rear view only when every selected location is on the rear surface.
    var showRear by rememberSaveable {
        // rememberSaveable has no keys, so this is computed only on first composition (or restored
        // after recreation). A later change to locations does not switch the view. An empty list
        // gives false, so the selector opens on the face.
        mutableStateOf(locations.isNotEmpty() && locations.all { it.zone.surface == PainSurface.REAR })
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both chips share weight(1f), so they split the row width equally. heightIn keeps each
        // chip at least 48dp tall.
        FollowUpChip(
            selected = !showRear,
            onClick = { showRear = false },
            label = { Text("Face (Avant)") },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("surface-face"),
        )
        FollowUpChip(
            selected = showRear,
            onClick = { showRear = true },
            label = { Text("Arrière (Dos)") },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("surface-rear"),
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The labels swap with the view. On the face view, the person's right side appears on the
        // viewer's left. On the rear view, the person's left side appears on the viewer's left.
        Text(
            text = if (showRear) "Votre gauche" else "Votre droite",
            color = iceBlue,
            fontSize = 12.sp,
            modifier = Modifier.testTag("surface-left-label"),
        )
        Text(
            text = if (showRear) "Votre droite" else "Votre gauche",
            color = iceBlue,
            fontSize = 12.sp,
            modifier = Modifier.testTag("surface-right-label"),
        )
    }

    if (showRear) {
        PainRear(
            locations = locations,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("location-rear"),
            enabled = enabled,
            onToggle = onToggle,
        )
    } else {
        PainFace(
            locations = locations,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("location-face"),
            enabled = enabled,
            onToggle = onToggle,
        )
    }

    val faceCount = locations.count { it.zone.surface == PainSurface.FACE }
    // Any location whose zone surface is not FACE counts as rear here. For example, 3 locations
    // with 1 on the face show "Face : 1 · Arrière : 2".
    val rearCount = locations.size - faceCount
    // The counts line stays hidden while the face view is open and every location is on the face.
    // It appears as soon as one rear location exists or the rear view is opened.
    if (rearCount > 0 || showRear) {
        Text(
            text = "Face : $faceCount · Arrière : $rearCount",
            color = iceBlue,
            fontSize = 12.sp,
            modifier = Modifier.testTag("surface-counts"),
        )
    }
}

@Composable
fun PainLocationPreview(
    locations: List<PainLocation>,
    modifier: Modifier = Modifier,
) {
    val hasFace = locations.any { it.zone.surface == PainSurface.FACE }
    val hasRear = locations.any { it.zone.surface == PainSurface.REAR }

    when {
        // Branch order matters. This first case catches rear-only lists and shows one full-width
        // rear diagram. The next case is therefore reached only when both surfaces are present.
        hasRear && !hasFace -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PainRear(
                locations = locations,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("active-rear"),
            )
            Text(text = "Arrière", color = iceBlue, fontSize = 10.sp)
        }

        // With both surfaces present, the face and rear diagrams are stacked at a fixed 60dp
        // width. Any other list, including an empty one, falls to the else branch and draws only
        // the face diagram.
        hasRear -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PainFace(
                locations = locations,
                modifier = Modifier.width(60.dp),
            )
            Text(text = "Face", color = iceBlue, fontSize = 10.sp)
            PainRear(
                locations = locations,
                modifier = Modifier
                    .width(60.dp)
                    .testTag("active-rear"),
            )
            Text(text = "Arrière", color = iceBlue, fontSize = 10.sp)
        }

        else -> PainFace(
            locations = locations,
            modifier = modifier,
        )
    }
}

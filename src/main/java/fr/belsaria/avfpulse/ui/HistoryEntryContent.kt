/*
 * Renders one HistoryEntry as a stack of Text lines inside a Column. Content extends ColumnScope,
 * so it can only be called from a Column's content. The top row puts the start date and start time
 * at opposite ends. Below it come the duration, a details line and an optional location label.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.data.local.HistoryEntry
import fr.belsaria.avfpulse.ui.theme.pulseCyan

internal class HistoryEntryContent(
    val entry: HistoryEntry,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(
                formatDate(entry.startTimestamp),
                fontWeight = FontWeight.Bold,
            )
            Text(
                formatTime(entry.startTimestamp),
                color = iceBlue,
            )
        }
        // The duration is the end timestamp minus the start timestamp, passed unchanged to
        // formatDuration.
        Text(
            formatDuration(entry.endTimestamp - entry.startTimestamp),
            color = pulseCyan,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
        )
        // listOfNotNull drops the intensity part when maxIntensity is null. The other-treatments
        // count is added only when it is above zero. The parts are joined with " · ", for example
        // "Max. 7/10 · 2 PIC · O₂ : non · …".
        val details = listOfNotNull(
            entry.maxIntensity?.let { "Max. $it/10" },
            "${entry.peakCount} PIC",
            "O₂ : ${if (entry.oxygenUsed) "oui" else "non"}",
            "${entry.treatmentName ?: "Traitement de crise"} : ${if (entry.imijectUsed) "oui" else "non"}",
        ).let { base ->
            if (entry.otherTreatmentCount > 0) {
                base + "Autres traitements : ${entry.otherTreatmentCount}"
            } else {
                base
            }
        }.joinToString(" · ")
        Text(details, fontSize = 13.sp)
        // The label is shown only when historyLocationLabel returns non-null, and it is cut to two
        // lines with an ellipsis.
        historyLocationLabel(entry.locations)?.let { label ->
            Text(
                label,
                color = iceBlue,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

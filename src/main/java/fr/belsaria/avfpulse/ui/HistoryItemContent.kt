/*
 * Draws one background pain episode as a row in a lazy list, looking it up by index in items.
 * Tapping the NeonPanel calls model.openBackground with the episode id. The row's test tag is
 * built from that same id.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.ui.theme.pulseCyan

internal class HistoryItemContent(
    val items: List<BackgroundPainEpisode>,
    val model: FollowUpViewModel,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // i must be a valid index into items; otherwise the lookup throws.
        val episode = items[i]
        NeonPanel(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { model.openBackground(episode.id) }
                .testTag("background-row-${episode.id}"),
        ) {
            Text("DOULEUR DE FOND", color = iceBlue, fontSize = 12.sp)
            Text(
                "${formatDate(episode.startTimestamp)} · ${formatTime(episode.startTimestamp)}",
                fontWeight = FontWeight.Bold,
            )
            // While endTimestamp is null the episode is ongoing and shows "En cours". Otherwise
            // the value of durationMillis(0L) is formatted.
            Text(
                if (episode.endTimestamp == null) "En cours" else formatDuration(episode.durationMillis(0L)),
                color = pulseCyan,
            )
            // The intensity line is omitted when intensity is null.
            episode.intensity?.let { intensity ->
                Text("Intensité : $intensity/10", fontSize = 13.sp)
            }
        }
    }
}

/*
 * Provides the follow-up editing screens: one for an open or finished background-pain episode and
 * one for the supplements of a finished attack, plus thin wrappers that draw list rows.
 * BackgroundScreen reads the episode and the busy flag from FollowUpViewModel flows, and each
 * control sends its change straight to a model method built from the stored episode values.
 * EnrichmentScreen instead edits a local copy of the AttackSupplement and hands it to the model
 * only when saved. Every action control is disabled while busy is true, and Choices is the chip
 * group that both screens use.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.belsaria.avfpulse.data.local.HistoryEntry
import fr.belsaria.avfpulse.data.model.AfterState
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BeforeState
import fr.belsaria.avfpulse.data.model.ContextTag
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.ui.FollowUpEditorsLabels as Labels

/**
 * Each label is one lambda instance shared by every call; RowScope labels fill button content, and
 * the plain ones fill other slots.
 */
internal val followBackLabel: @Composable RowScope.() -> Unit = { Text("‹ Accueil") }
internal val openCycleLabel: @Composable RowScope.() -> Unit = { Text("Mon calendrier") }
internal val attacksLabel: @Composable () -> Unit = { Text("Crises") }
internal val backgroundLabel: @Composable () -> Unit = { Text("Douleur de fond") }
internal val emptyBackgroundLabel: @Composable () -> Unit = { Text("Aucune douleur de fond enregistrée.", color = iceBlue) }
internal val emptyAttacksLabel: @Composable () -> Unit = { Text("Aucune crise enregistrée.", color = iceBlue) }

/**
 * Wraps the entry in HistoryEntryContent and calls its Content with that object as the receiver,
 * inside the caller's column.
 */
@Composable
fun ColumnScope.HistoryRowContent(entry: HistoryEntry) = with(HistoryEntryContent(entry)) { Content() }

/**
 * Builds a HistoryRowItem for the whole list and open callback, then invokes it with this item
 * scope and the index.
 */
@Composable
fun LazyItemScope.HistoryEntryItem(items: List<HistoryEntry>, index: Int, open: (HistoryEntry) -> Unit) =
    HistoryRowItem(items, open)(this, index)

/**
 * Same pattern as HistoryEntryItem: HistoryItemContent takes the list and the model, and Content
 * draws the episode at index.
 */
@Composable
fun LazyItemScope.BackgroundEpisodeItem(items: List<BackgroundPainEpisode>, index: Int, model: FollowUpViewModel) =
    with(HistoryItemContent(items, model)) { Content(index) }

/** The background-pain episode opened by FollowUpViewModel.openBackground. */
@Composable
fun BackgroundScreen(model: FollowUpViewModel) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED.
    val details by model.background.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    // With no details or no episode, the screen returns before drawing anything.
    val episode = details?.episode ?: return
    // A null endTimestamp means the episode is still running, which sets the status text and shows
    // the end button.
    val running = episode.endTimestamp == null
    // Keyed on episode.id, so opening another episode resets the text. The chips and the clear
    // button send episode.notes, not this field, so unsaved typing is never written by them.
    var notes by rememberSaveable(episode.id) { mutableStateOf(episode.notes) }
    var showMap by rememberSaveable(episode.id) { mutableStateOf(false) }
    // The details are non-null after the early return. Each stored location becomes a PainLocation
    // whose attackId holds the episode id, so PainSurfaceSelector can draw it.
    val locations = details!!.locations.map { PainLocation(attackId = it.episodeId, zone = it.zone, side = it.side) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).testTag("background-screen"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Douleur de fond", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text("Depuis ${formatDate(episode.startTimestamp)} · ${formatTime(episode.startTimestamp)}", color = iceBlue)
        Text(
            if (running) "En cours" else "Terminée · ${formatDuration(episode.durationMillis(0L))}",
            Modifier.testTag("background-status"),
        )
        Text("Intensité : ${episode.intensity?.let { "$it/10" } ?: "non renseignée"}", Modifier.testTag("background-intensity"))
        // Eleven chips for 0 to 10. The chip equal to the stored intensity shows as selected, and
        // tapping one stores that value with the stored notes.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (0..10).forEach { value ->
                FollowUpChip(
                    episode.intensity == value,
                    { model.updateBackground(episode.id, value, episode.notes) },
                    { Text("$value") },
                    Modifier.testTag("background-level-$value"),
                    enabled = !busy,
                )
            }
        }
        // Sends a null intensity. It is disabled when the intensity is already null.
        TextButton(
            { model.updateBackground(episode.id, null, episode.notes) },
            Modifier.testTag("background-clear-intensity"),
            enabled = !busy && episode.intensity != null,
            content = Labels.clearIntensityLabel,
        )
        OutlinedTextField(
            notes,
            { notes = it },
            Modifier.fillMaxWidth().testTag("background-notes"),
            label = Labels.optionalObservationLabel,
        )
        // Writes the local notes together with the stored intensity.
        OutlinedButton(
            { model.updateBackground(episode.id, episode.intensity, notes) },
            Modifier.fillMaxWidth().testTag("background-save-notes"),
            enabled = !busy,
            content = Labels.saveObservationLabel,
        )
        if (showMap) {
            // Each tapped zone and side is toggled in the model for this episode.
            PainSurfaceSelector(locations, !busy) { zone, side -> model.toggleBackgroundLocation(episode.id, zone, side) }
            TextButton({ showMap = false }, Modifier.testTag("background-close-map"), content = Labels.closeMapLabel)
        } else {
            OutlinedButton({ showMap = true }, Modifier.fillMaxWidth().testTag("background-open-map")) {
                // Shows the count, e.g. three locations read "Localisation · 3 zone(s)".
                Text(if (locations.isEmpty()) "Localisation" else "Localisation · ${locations.size} zone(s)")
            }
        }
        if (running) {
            Button(
                { model.endBackground(episode.id) },
                Modifier.fillMaxWidth().testTag("background-end"),
                enabled = !busy,
                content = Labels.endBackgroundPainLabel,
            )
        }
        TextButton({ model.navigate("home") }, Modifier.testTag("background-home-button"), content = Labels.backHomeLabel)
    }
}

/** Supplements of a finished attack; onDone leaves the screen. */
@Composable
fun EnrichmentScreen(supplement: AttackSupplement, model: FollowUpViewModel, onDone: () -> Unit) {
    val busy by model.busy.collectAsStateWithLifecycle()
    // Keyed on supplement, so a new value replaces local edits. remember is not saveable, so the
    // edits are lost if the activity is recreated.
    var draft by remember(supplement) { mutableStateOf(supplement) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).testTag("enrichment"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Compléments de la crise", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // Every change replaces the whole draft through copy; nothing reaches the model until
        // save.
        Choices("Contexte suspecté", "context", ContextTag.entries, draft.contexts, ContextTag::label) { draft = draft.copy(contexts = it) }
        OutlinedTextField(
            draft.contextObservation,
            { draft = draft.copy(contextObservation = it) },
            Modifier.fillMaxWidth().testTag("context-observation"),
            label = Labels.contextObservationLabel,
        )
        Choices("Avant la crise", "before", BeforeState.entries, draft.before, BeforeState::label) { draft = draft.copy(before = it) }
        Choices("Après la crise", "after", AfterState.entries, draft.after, AfterState::label) { draft = draft.copy(after = it) }
        OutlinedTextField(
            draft.observation,
            { draft = draft.copy(observation = it) },
            Modifier.fillMaxWidth().testTag("observation"),
            label = Labels.observationLabel,
        )
        // onDone is passed to saveSupplement rather than called here.
        Button({ model.saveSupplement(draft, onDone) }, Modifier.fillMaxWidth().testTag("save-supplement"), enabled = !busy, content = Labels.saveSupplementLabel)
        // Leaves and drops the draft without any model call.
        TextButton(onDone, Modifier.testTag("leave-supplement"), enabled = !busy, content = Labels.leaveWithoutSavingLabel)
    }
}

/** A titled set of chips, each toggling its value in chosen; tags read "$tag-NAME". */
@Composable
private fun <T : Enum<T>> Choices(title: String, tag: String, values: List<T>, chosen: Set<T>, label: (T) -> String, onChange: (Set<T>) -> Unit) {
    Text(title, fontWeight = FontWeight.Bold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        values.forEach { value ->
            FollowUpChip(value in chosen, { onChange(if (value in chosen) chosen - value else chosen + value) }, { Text(label(value)) }, Modifier.testTag("$tag-${value.name}"))
        }
    }
}

/*
 * Edits and deletes a recorded attack. RecordedAttackActions shows the edit and delete buttons and
 * asks for confirmation before deleting. RecordedAttackEditor is a full-screen form over a
 * RecordedAttackDraft that arrives as a parameter. Each keystroke builds a new draft with copy and
 * passes it to changeRecordedDraft, so the screen keeps no copy of its own. Both composables read
 * the same recordedBusy and editError flows: busy disables the controls and the error text is
 * shown when present. EditField, EditRow and replace are the helpers used for the repeated rows.
 */
package fr.belsaria.avfpulse.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.ui.theme.nightBlue
import fr.belsaria.avfpulse.ui.theme.pulseRed

/** Edit and delete buttons of a recorded attack's summary; onDeleted runs after a delete. */
@Composable
fun RecordedAttackActions(attackId: Long, viewModel: PulseViewModel, onDeleted: () -> Unit) {
    val busy by viewModel.recordedBusy.collectAsStateWithLifecycle()
    val error by viewModel.editError.collectAsStateWithLifecycle()
    // Saveable and keyed on attackId, so an open confirmation survives recreation but resets for
    // another attack.
    var confirmDelete by rememberSaveable(attackId) { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Only asks the view model to begin editing this attack.
        OutlinedButton({ viewModel.editRecordedAttack(attackId) }, Modifier.weight(1f).testTag("edit-recorded"), enabled = !busy) {
            Text("Modifier")
        }
        // Opens the dialog; nothing is deleted yet.
        OutlinedButton({ confirmDelete = true }, Modifier.weight(1f).testTag("delete-recorded"), enabled = !busy) {
            Text("Supprimer", color = pulseRed)
        }
    }
    error?.let { Text(it, color = pulseRed, modifier = Modifier.testTag("recorded-error")) }
    if (confirmDelete) {
        // Dismissal is ignored while busy, so the dialog stays open during a running delete. The
        // confirm callback closes the dialog and then calls onDeleted, at whatever point
        // deleteRecordedAttack invokes it.
        AlertDialog(
            onDismissRequest = { if (!busy) confirmDelete = false },
            title = { Text("Supprimer cette crise ?") },
            text = { Text("La crise et tous ses événements seront effacés.") },
            confirmButton = {
                TextButton({ viewModel.deleteRecordedAttack(attackId) { confirmDelete = false; onDeleted() } }, Modifier.testTag("confirm-delete-recorded"), enabled = !busy) {
                    Text("Supprimer", color = pulseRed)
                }
            },
            dismissButton = { TextButton({ confirmDelete = false }, enabled = !busy) { Text("Annuler") } },
            containerColor = nightBlue,
        )
    }
}

/** Full-screen editor of a finished attack; every field is text until draft.resolve() reads it. */
@Composable
fun RecordedAttackEditor(draft: RecordedAttackDraft, viewModel: PulseViewModel) {
    val busy by viewModel.recordedBusy.collectAsStateWithLifecycle()
    val error by viewModel.editError.collectAsStateWithLifecycle()
    // Each edit passes a complete new draft, never a single field.
    val change = viewModel::changeRecordedDraft
    // Back cancels the edit. While busy this handler is disabled, so back falls to other handlers.
    BackHandler(enabled = !busy) { viewModel.cancelRecordedEdit() }
    Surface(Modifier.fillMaxSize(), color = nightBlue) {
        Column(
            Modifier.fillMaxSize().safeDrawingPadding().imePadding().verticalScroll(rememberScrollState()).padding(20.dp).testTag("recorded-editor"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Modifier la crise", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("Dates au format JJ/MM/AAAA HH:MM:SS.", color = iceBlue, fontSize = 12.sp)
            EditField("Début", draft.start, "edit-start") { change(draft.copy(start = it)) }
            EditField("Fin", draft.end, "edit-end") { change(draft.copy(end = it)) }
            EditField("Intensité globale (0 à 10)", draft.overallIntensity, "edit-overall") { change(draft.copy(overallIntensity = it)) }
            // One removable row per intensity. Minus drops only the first equal element, while
            // replace swaps every equal one. item.key makes each row's test tags distinct.
            draft.intensities.forEach { item ->
                EditRow("Intensité", { change(draft.copy(intensities = draft.intensities - item)) }) {
                    EditField("Heure", item.time, "edit-intensity-time-${item.key}") { value -> change(draft.copy(intensities = draft.intensities.replace(item, item.copy(time = value)))) }
                    EditField("Valeur", item.value, "edit-intensity-${item.key}") { value -> change(draft.copy(intensities = draft.intensities.replace(item, item.copy(value = value)))) }
                }
            }
            // Peak rows edit time and press duration in milliseconds, still as text.
            draft.peaks.forEach { item ->
                EditRow("PIC", { change(draft.copy(peaks = draft.peaks - item)) }) {
                    EditField("Heure", item.time, "edit-peak-time-${item.key}") { value -> change(draft.copy(peaks = draft.peaks.replace(item, item.copy(time = value)))) }
                    EditField("Durée d’appui (ms)", item.duration, "edit-peak-duration-${item.key}") { value -> change(draft.copy(peaks = draft.peaks.replace(item, item.copy(duration = value)))) }
                }
            }
            // Oxygen rows edit start, end and flow.
            draft.oxygen.forEach { item ->
                EditRow("O₂", { change(draft.copy(oxygen = draft.oxygen - item)) }) {
                    EditField("Début O₂", item.start, "edit-oxygen-start-${item.key}") { value -> change(draft.copy(oxygen = draft.oxygen.replace(item, item.copy(start = value)))) }
                    EditField("Fin O₂", item.end, "edit-oxygen-end-${item.key}") { value -> change(draft.copy(oxygen = draft.oxygen.replace(item, item.copy(end = value)))) }
                    EditField("Débit (L/min)", item.flow, "edit-oxygen-flow-${item.key}") { value -> change(draft.copy(oxygen = draft.oxygen.replace(item, item.copy(flow = value)))) }
                }
            }
            draft.treatments.forEach { item ->
                EditRow(item.original.displayName, { change(draft.copy(treatments = draft.treatments - item)) }) {
                    EditField("Heure", item.time, "edit-treatment-time-${item.key}") { value -> change(draft.copy(treatments = draft.treatments.replace(item, item.copy(time = value)))) }
                    EditField("Note", item.note, "edit-treatment-note-${item.key}") { value -> change(draft.copy(treatments = draft.treatments.replace(item, item.copy(note = value)))) }
                }
            }
            Text("Localisation", fontWeight = FontWeight.Bold)
            PainSurfaceSelector(draft.locations, !busy) { zone, side ->
                val existing = draft.locations.firstOrNull { it.zone == zone && it.side == side }
                change(draft.copy(locations = if (existing != null) draft.locations - existing else draft.locations + PainLocation(attackId = draft.id, zone = zone, side = side)))
            }
            EditField("Ressenti après la crise", draft.feeling, "edit-feeling") { change(draft.copy(feeling = it)) }
            EditField("Efficacité du traitement", draft.effectiveness, "edit-effectiveness") { change(draft.copy(effectiveness = it)) }
            EditField("Notes", draft.notes, "edit-notes") { change(draft.copy(notes = it)) }
            // Shows the same editError message as RecordedAttackActions, here inside the form.
            error?.let { Text(it, color = pulseRed, modifier = Modifier.testTag("edit-error")) }
            Button(viewModel::saveRecordedEdit, Modifier.fillMaxWidth().testTag("save-edit"), enabled = !busy) { Text("Enregistrer les modifications") }
            TextButton(viewModel::cancelRecordedEdit, Modifier.fillMaxWidth().testTag("cancel-edit"), enabled = !busy) { Text("Annuler") }
        }
    }
}

@Composable
private fun EditField(label: String, value: String, tag: String, onChange: (String) -> Unit) {
    // singleLine keeps every field, notes included, on one line.
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth().testTag(tag), label = { Text(label) }, singleLine = true)
}

@Composable
private fun EditRow(title: String, onRemove: () -> Unit, fields: @Composable () -> Unit) {
    // Puts the title and the remove button in one row above the caller's fields.
    NeonPanel(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, fontWeight = FontWeight.Bold)
            TextButton(onRemove) { Text("Retirer", color = pulseRed) }
        }
        fields()
    }
}

/**
 * Returns a new list in which every element equal to old becomes new, keeping order; the list is
 * unchanged if nothing matches.
 */
private fun <T> List<T>.replace(old: T, new: T): List<T> = map { if (it == old) new else it }

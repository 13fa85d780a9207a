/*
 * Shows the list of preventive-treatment start markers and lets the user add, edit and delete
 * them. The markers and a busy flag come from the view model as lifecycle-aware state. The editor
 * fields live in saveable state shared by the "new" button, each row's edit button and the editor
 * panel, so whichever button ran last decides what the panel shows. Saving and deleting go through
 * model calls whose callbacks close the editor or the dialog.
 */
package fr.belsaria.avfpulse.ui

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.belsaria.avfpulse.data.model.PREVENTIVE_TREATMENT_NAME_LIMIT
import java.time.LocalDate
import java.time.ZoneId

/**
 * selectedDay is an epoch day, or null to show every marker; clearSelection runs after a save and
 * from the "all markers" button.
 */
@Composable
fun PreventiveTreatmentSection(model: FollowUpViewModel, selectedDay: Long?, clearSelection: () -> Unit) {
    val starts by model.preventiveStarts.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var showEditor by rememberSaveable { mutableStateOf(false) }
    // 0L means a new marker, and any other value is the id of the marker being edited;
    // savePreventive receives it unchanged.
    var id by rememberSaveable { mutableLongStateOf(0L) }
    // Stored as an epoch day, counted in days from 1970-01-01, so 0 is 1970-01-01.
    var date by rememberSaveable { mutableLongStateOf(LocalDate.now().toEpochDay()) }
    var name by rememberSaveable { mutableStateOf("") }
    // A non-null value opens the delete confirmation dialog for that id.
    var deleteId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Resets every editor field, and defaults the date to the selected day when there is one so
    // the new marker fits the current filter.
    OutlinedButton(onClick = {
        id = 0L; date = selectedDay ?: LocalDate.now().toEpochDay(); name = ""; showEditor = true
    }, modifier = Modifier.fillMaxWidth().testTag("new-preventive"), content = newPreventiveStartLabel)
    if (showEditor) NeonPanel(Modifier.fillMaxWidth().testTag("preventive-editor")) {
        Text(
            if (id == 0L) "Début de traitement de fond" else "Modifier le repère",
            fontWeight = FontWeight.Bold
        )
        OutlinedTextField(
            value = name,
            onValueChange = { name = it.take(PREVENTIVE_TREATMENT_NAME_LIMIT) },
            modifier = Modifier.fillMaxWidth().testTag("preventive-name"),
            singleLine = true,
            label = nameLabel)
        // DatePickerDialog counts months from 0 while java.time counts from 1, hence the -1 here
        // and +1 in the callback: March is 3 in LocalDate and 2 in the picker.
        TextButton(onClick = {
            val picker = LocalDate.ofEpochDay(date)
            DatePickerDialog(
                context,
                { _, y, m, d -> date = LocalDate.of(y, m + 1, d).toEpochDay() },
                picker.year,
                picker.monthValue - 1,
                picker.dayOfMonth
            ).apply {
                // Limits choices to local midnight of 1970-01-01 through now, so no date before
                // epoch day 0 and no future date can be picked.
                datePicker.minDate = LocalDate.of(1970, 1, 1).atStartOfDay(ZoneId.systemDefault())
                    .toInstant().toEpochMilli()
                datePicker.maxDate = System.currentTimeMillis()
            }.show()
        }, modifier = Modifier.testTag("preventive-date")) { Text("Date : ${date.civilDate()}") }
        // The editor closes only when the model runs the callback, not on click; a whitespace-only
        // name keeps the button disabled.
        Button(onClick = {
            model.savePreventive(
                id,
                date,
                name
            ) { showEditor = false; clearSelection() }
        }, modifier = Modifier.testTag("save-preventive"), enabled = !busy && name.isNotBlank()) {
            SignalWaveformIcon(
                Modifier.size(18.dp).padding(end = 4.dp),
                ember
            ); savePreventiveLabel()
        }
        // Only hides the panel; the fields keep their values, but both ways of reopening overwrite
        // them.
        TextButton(
            onClick = { showEditor = false },
            enabled = !busy,
            content = cancelButtonLabel,
        )
    }
    // With no selection every marker passes; otherwise only exact epoch-day matches remain.
    val visible = starts.filter { selectedDay == null || it.startDate == selectedDay }
    // The date header, the empty-day notice and the reset button appear only while a day is
    // selected.
    selectedDay?.let {
        Text(it.civilDate(), color = iceBlue)
        if (visible.isEmpty()) Text("Aucun début de traitement de fond ce jour.", color = iceBlue, fontSize = 12.sp)
        TextButton(onClick = clearSelection, modifier = Modifier.testTag("all-preventive"), content = allMarkersLabel)
    }
    visible.forEach { start ->
        NeonPanel(Modifier.fillMaxWidth().testTag("preventive-row-${start.id}")) {
            Text("Début traitement de fond", color = ember, fontWeight = FontWeight.Bold)
            Text(start.name, fontSize = 18.sp)
            Text(start.startDate.civilDate(), color = iceBlue)
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Loads this marker into the shared editor fields; the non-zero id switches the
                // title to editing.
                TextButton(
                    onClick = { id = start.id; date = start.startDate; name = start.name; showEditor = true },
                    modifier = Modifier.testTag("edit-preventive-${start.id}")
                ) {
                    SignalWaveformIcon(
                        Modifier.size(18.dp).padding(end = 4.dp),
                        ember
                    ); editLabel()
                }
                TextButton(
                    onClick = { deleteId = start.id },
                    modifier = Modifier.testTag("delete-preventive-${start.id}"),
                    enabled = !busy
                ) {
                    SignalWaveformIcon(
                        Modifier.size(18.dp).padding(end = 4.dp),
                        iceBlue
                    ); deleteButtonLabel()
                }
            }
        }
    }
    // The dialog text looks the name up in the current list and shows an empty string if the
    // marker is gone. Dismissal is ignored while busy, and a confirmed delete clears deleteId only
    // through the model's callback.
    deleteId?.let { eventId ->
        AlertDialog(
            onDismissRequest = { if (!busy) deleteId = null },
            title = deleteConfirmQuestion,
            text = { Text(starts.firstOrNull { it.id == eventId }?.name.orEmpty()) },
            confirmButton = {
                TextButton(
                    onClick = { model.deletePreventive(eventId) { deleteId = null } },
                    modifier = Modifier.testTag("confirm-delete-preventive"),
                    enabled = !busy
                ) {
                    SignalWaveformIcon(
                        Modifier.size(18.dp).padding(end = 4.dp),
                        iceBlue
                    ); deleteConfirmButtonLabel()
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { deleteId = null },
                    modifier = Modifier.testTag("cancel-delete-preventive"),
                    enabled = !busy
                ) {
                    SignalWaveformIcon(
                        Modifier.size(18.dp).padding(end = 4.dp),
                        iceBlue
                    ); dialogCancelButtonLabel()
                }
            })
    }
}

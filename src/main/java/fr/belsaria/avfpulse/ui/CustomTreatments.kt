package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import fr.belsaria.avfpulse.data.model.CUSTOM_TREATMENT_NAME_LIMIT
import fr.belsaria.avfpulse.data.model.CustomTreatment
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.ui.theme.nightBlue
import fr.belsaria.avfpulse.ui.theme.pulseRed

/** Text button label for renaming a treatment. */
val renameLabel: @Composable RowScope.() -> Unit = { Text("Renommer") }

/** Text button label for deleting a treatment, shown in red. */
val deleteLabel: @Composable RowScope.() -> Unit = { Text("Supprimer", color = pulseRed) }

/** Outlined button label for adding a treatment. */
val addTreatmentLabel: @Composable RowScope.() -> Unit = { Text("Ajouter un traitement") }

/** Character-limit helper text for the name field. */
val maxLengthLabel: @Composable () -> Unit = { Text("80 caractères maximum") }

/** Input-field label for the treatment name. */
val treatmentNameLabel: @Composable () -> Unit = { Text("Nom du traitement") }

/** Save button label. */
val saveButtonLabel: @Composable RowScope.() -> Unit = { Text("Enregistrer") }

/** Red confirm button label for removing a treatment. */
val deleteDialogLabel: @Composable RowScope.() -> Unit = { Text("Supprimer", color = pulseRed) }

/** Cancel button label next to the remove confirmation. */
val dialogCancelLabel: @Composable RowScope.() -> Unit = { Text("Annuler") }

/** Question asked before removing a treatment from the list. */
val removeConfirmationText: @Composable () -> Unit = { Text("Retirer ce traitement de la liste ?") }

/** Close button label. */
val closeButtonLabel: @Composable RowScope.() -> Unit = { Text("Fermer") }

/** Title for the other treatments section. */
val otherTreatmentsTitle: @Composable () -> Unit = { Text("Autres traitements") }

@Composable
fun CustomTreatmentSettings(
    treatments: List<CustomTreatment>,
    busy: Boolean,
    save: (String?, String, () -> Unit) -> Unit,
    delete: (String, () -> Unit) -> Unit
) {
    // rememberSaveable keeps the open form, typed name and pending delete across recreation such
    // as rotation.
    var showForm by rememberSaveable { mutableStateOf(false) }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var nameText by rememberSaveable { mutableStateOf("") }
    var deleteId by rememberSaveable { mutableStateOf<String?>(null) }
    NeonPanel(Modifier.fillMaxWidth().testTag("custom-treatment-settings")) {
        Text("Mes traitements personnalisés", fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Text(
            "Préparez votre liste ici, puis enregistrez une utilisation en deux touches pendant une crise. O₂ et le traitement injectable restent disponibles.",
            color = iceBlue,
            fontSize = 13.sp
        )
        if (treatments.isEmpty()) Text("Aucun traitement personnalisé.", color = iceBlue)
        treatments.forEach { treatment ->
            Column(Modifier.fillMaxWidth().testTag("custom-config-${treatment.id}")) {
                Text(treatment.name, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Row {
                    TextButton({
                        // Loading the current name lets a rename start from the existing text.
                        selectedId = treatment.id
                        nameText = treatment.name
                        showForm = true
                    }, Modifier.testTag("rename-custom-${treatment.id}"), enabled = !busy, content = renameLabel)
                    TextButton({ deleteId = treatment.id }, Modifier.testTag("delete-custom-${treatment.id}"), enabled = !busy, content = deleteLabel)
                }
            }
        }
        OutlinedButton(
            onClick = {
                selectedId = null
                nameText = ""
                showForm = true
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("add-custom-config"),
            enabled = !busy,
            content = addTreatmentLabel,
        )
        Text(
            "Renommer ou supprimer un traitement ne change jamais les noms déjà enregistrés dans les crises.",
            color = iceBlue,
            fontSize = 12.sp
        )
        if (showForm) {
            OutlinedTextField(
                value = nameText,
                onValueChange = { nameText = it.take(CUSTOM_TREATMENT_NAME_LIMIT) },
                label = treatmentNameLabel,
                supportingText = maxLengthLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("custom-config-name"),
                enabled = !busy
            )
            Row {
                Button(
                    onClick = { save(selectedId, nameText) { showForm = false } },
                    modifier = Modifier.testTag("save-custom-config"),
                    enabled = !busy && nameText.isNotBlank(),
                    content = saveButtonLabel,
                )
                TextButton(
                    onClick = { showForm = false },
                    modifier = Modifier.testTag("cancel-custom-config"),
                    enabled = !busy,
                    content = cancelButtonLabel,
                )
            }
        }
    }
    deleteId?.let { id ->
        AlertDialog(
            onDismissRequest = { if (!busy) deleteId = null },
            title = removeConfirmationText,
            text = {
                Text(
                    "${treatments.firstOrNull { it.id == id }?.name.orEmpty()}\n" +
                        "Les utilisations dans vos crises sont conservées."
                )
            },
            confirmButton = {
                TextButton({ delete(id) { deleteId = null } }, Modifier.testTag("confirm-delete-custom"), enabled = !busy, content = deleteDialogLabel)
            },
            dismissButton = { TextButton({ deleteId = null }, enabled = !busy, content = dialogCancelLabel) }
        )
    }
}

@Composable
fun CustomTreatmentPicker(
    treatments: List<CustomTreatment>,
    used: List<TreatmentEvent>,
    enabled: Boolean,
    select: (CustomTreatment) -> Unit,
    dismiss: () -> Unit
) {
    // Dismissal and the close button ignore enabled, so the picker can always be left.
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text("Traitement enregistré", fontWeight = FontWeight.Bold) },
        text = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 440.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Touchez un traitement pour enregistrer une utilisation.", color = iceBlue)
                treatments.forEach { treatment ->
                    val usages = used.filter { it.treatmentType == treatment.eventType }
                    OutlinedButton(
                        onClick = { select(treatment) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 64.dp)
                            .testTag("choose-custom-${treatment.id}"),
                        enabled = enabled
                    ) {
                        Column(Modifier.fillMaxWidth()) {
                            Text(treatment.name, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                            // maxOf throws on an empty list, so this line needs the isNotEmpty
                            // guard. The latest time is the highest timestamp, whatever the list
                            // order.
                            if (usages.isNotEmpty()) Text(
                                "${usages.size} ${if (usages.size == 1) "utilisation" else "utilisations"} · dernière à ${formatTime(usages.maxOf { it.timestamp })}",
                                color = iceBlue,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                if (treatments.isEmpty()) Text("Ajoutez vos traitements dans les paramètres avant la crise.", color = iceBlue)
            }
        },
        confirmButton = { TextButton(dismiss, Modifier.testTag("close-custom-picker"), content = closeButtonLabel) },
        containerColor = nightBlue
    )
}

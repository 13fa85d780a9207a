package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

/** Cancel button label next to the save button. */
val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Annuler") }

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

/*
 * Holds the French texts of a preventive-treatment section as composable lambdas for Compose slot
 * parameters. Those typed RowScope.() -> Unit fit row-scoped slots such as Material3 button
 * content, while the receiverless ones fit plain slots.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val newPreventiveStartLabel: @Composable RowScope.() -> Unit = { Text("Début de traitement de fond") }

internal val nameLabel: @Composable () -> Unit = { Text("Nom du traitement") }

internal val savePreventiveLabel: @Composable RowScope.() -> Unit = { Text("Enregistrer") }

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Annuler") }

internal val allMarkersLabel: @Composable RowScope.() -> Unit = { Text("Tous les repères") }

internal val editLabel: @Composable RowScope.() -> Unit = { Text("Modifier") }

internal val deleteButtonLabel: @Composable RowScope.() -> Unit = { Text("Supprimer") }

/**
 * Shows the same text as cancelButtonLabel but is a separate value, so either can change without
 * the other.
 */
internal val dialogCancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Annuler") }

internal val deleteConfirmButtonLabel: @Composable RowScope.() -> Unit = { Text("Supprimer") }

internal val deleteConfirmQuestion: @Composable () -> Unit = { Text("Supprimer ce repère ?") }

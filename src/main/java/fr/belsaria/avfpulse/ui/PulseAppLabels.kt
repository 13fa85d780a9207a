/*
 * Holds the retry and history texts as RowScope composable lambdas, which fit row-scoped slots
 * such as button content.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val retryLabel: @Composable RowScope.() -> Unit = { Text("Réessayer") }

internal val historyLabel: @Composable RowScope.() -> Unit = { Text("‹ Historique") }

/*
 * Holds fixed French texts as composable lambdas with a RowScope receiver, so each can be passed
 * straight to a row-based content slot such as a Material 3 button's content.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CycleScreenLabels {
    val ongoingLabel: @Composable RowScope.() -> Unit = {
        Text("En cours")
    }
    val cancelEntryLabel: @Composable RowScope.() -> Unit = {
        Text("Annuler la saisie")
    }
    val newPeriodLabel: @Composable RowScope.() -> Unit = {
        Text("Renseigner une période")
    }
    val endTodayLabel: @Composable RowScope.() -> Unit = {
        Text("Fin aujourd’hui")
    }
    val savePeriodLabel: @Composable RowScope.() -> Unit = {
        Text("Enregistrer la période")
    }
    val editDatesLabel: @Composable RowScope.() -> Unit = {
        Text("Modifier les dates")
    }
    /**
     * Each month-navigation label is a single chevron glyph with no words.
     */
    val previousMonthLabel: @Composable RowScope.() -> Unit = {
        Text("‹")
    }
    val nextMonthLabel: @Composable RowScope.() -> Unit = {
        Text("›")
    }
}

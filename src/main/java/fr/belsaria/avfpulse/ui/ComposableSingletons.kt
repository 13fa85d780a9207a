package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label is one shared lambda, so callers pass the same instance on every recomposition. The
 * RowScope receiver matches the content slot of Material3 buttons.
 */
internal object CycleScreenSingletons {
    val `lambda$-1955994312`: @Composable RowScope.() -> Unit = {
        Text("En cours")
    }
    val `lambda$-645257293`: @Composable RowScope.() -> Unit = {
        Text("Annuler la saisie")
    }
    val `lambda$534139962`: @Composable RowScope.() -> Unit = {
        Text("Renseigner une période")
    }
    val `lambda$774763151`: @Composable RowScope.() -> Unit = {
        Text("Fin aujourd’hui")
    }
    val `lambda$1802066400`: @Composable RowScope.() -> Unit = {
        Text("Enregistrer la période")
    }
    val `lambda$624578276`: @Composable RowScope.() -> Unit = {
        Text("Modifier les dates")
    }
    val `lambda$-1877886358`: @Composable RowScope.() -> Unit = {
        Text("‹")
    }
    val `lambda$-1277057695`: @Composable RowScope.() -> Unit = {
        Text("›")
    }
}

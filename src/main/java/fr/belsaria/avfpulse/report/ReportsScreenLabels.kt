/*
 * Holds French text labels as stored composable lambdas. Most take a RowScope receiver so they can
 * fill row-based content slots.
 */
package fr.belsaria.avfpulse.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.ui.iceBlue

internal object ReportsScreenLabels {
    // Composable lambdas held as single instances so their identity stays stable across recompositions
    internal val backHomeLabel: @Composable RowScope.() -> Unit = { Text("‹ Accueil") }

    /**
     * Unlike the others it has no receiver, so it fits a plain composable slot.
     */
    internal val customPeriodLabel: @Composable () -> Unit = { Text("Personnalisée") }

    internal val applyPeriodLabel: @Composable RowScope.() -> Unit = { Text("Appliquer la période") }

    internal val openLabel: @Composable RowScope.() -> Unit = { Text("Ouvrir") }

    internal val shareLabel: @Composable RowScope.() -> Unit = { Text("Partager") }

    internal val saveLabel: @Composable RowScope.() -> Unit = { Text("Enregistrer") }

    /**
     * Shows METHODOLOGY in iceBlue at 12sp. The LazyItemScope receiver lets it be passed directly
     * as a lazy list item's content.
     */
    internal val disclaimerItem: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = METHODOLOGY,
                color = iceBlue,
                fontSize = 12.sp,
            )
        }
}

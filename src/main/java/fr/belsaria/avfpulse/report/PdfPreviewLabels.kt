package fr.belsaria.avfpulse.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels are fixed French literals here rather than resources.
 */
internal object PdfPreviewLabels {
    // Composable lambdas held as single instances so their identity stays stable across recompositions
    internal val backToReportsLabel: @Composable RowScope.() -> Unit = { Text("‹ Rapports") }

    /**
     * The RowScope receiver lets these texts fill a Button's row content slot.
     */
    internal val previousPageLabel: @Composable RowScope.() -> Unit = { Text("Précédente") }

    internal val nextPageLabel: @Composable RowScope.() -> Unit = { Text("Suivante") }
}

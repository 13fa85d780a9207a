package fr.belsaria.avfpulse.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.ui.iceBlue

internal object ReportsScreenSingletons {
    // Composable lambdas held as single instances so their identity stays stable across recompositions
    internal val `lambda$-670072898`: @Composable RowScope.() -> Unit = { Text("‹ Accueil") }

    /**
     * A plain receiver, unlike the RowScope labels, so it fits a slot that is not a row.
     */
    internal val `lambda$-632997160`: @Composable () -> Unit = { Text("Personnalisée") }

    internal val `lambda$589497433`: @Composable RowScope.() -> Unit = { Text("Appliquer la période") }

    internal val `lambda$-1301367921`: @Composable RowScope.() -> Unit = { Text("Ouvrir") }

    internal val `lambda$-1482836154`: @Composable RowScope.() -> Unit = { Text("Partager") }

    internal val `lambda$-2068978745`: @Composable RowScope.() -> Unit = { Text("Enregistrer") }

    /**
     * A lazy list item stating that missing data is not read as absence and that links are not
     * causal, so rewording changes what the report claims.
     */
    internal val `lambda$-90743956`: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "Ce rapport synthétise les informations enregistrées dans AVF Pulse sur la période sélectionnée. Les données manquantes ne sont pas interprétées comme une absence de symptôme ou de traitement. Les associations temporelles présentées sont descriptives et n’établissent pas de lien de causalité. AVF Pulse est un outil de suivi et ne remplace pas un avis médical.",
                color = iceBlue,
                fontSize = 12.sp,
            )
        }
}

/*
 * Holds each fixed French label of the follow-up editors as one composable lambda, created once in
 * an object, so every use and recomposition gets the same instance rather than a fresh one.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Stable composable lambda instances for the static labels used in FollowUpEditors.kt.
internal object FollowUpEditorsLabels {

    /**
     * The RowScope receiver matches Material3 Button content slots, and the label reads no outside
     * state.
     */
    internal val saveSupplementLabel: @Composable RowScope.() -> Unit = {
        Text("Enregistrer les compléments")
    }

    internal val leaveWithoutSavingLabel: @Composable RowScope.() -> Unit = {
        Text("Revenir sans enregistrer")
    }

    /**
     * Labels without a receiver suit slots such as a text field label or placeholder.
     */
    internal val contextObservationLabel: @Composable () -> Unit = { Text("Autre / observation") }

    internal val observationLabel: @Composable () -> Unit = { Text("Observation") }

    internal val endBackgroundPainLabel: @Composable RowScope.() -> Unit = { Text("Fin douleur de fond") }

    internal val clearIntensityLabel: @Composable RowScope.() -> Unit = { Text("Effacer l’intensité") }

    internal val closeMapLabel: @Composable RowScope.() -> Unit = { Text("Fermer la carte") }

    internal val optionalObservationLabel: @Composable () -> Unit = { Text("Observation facultative") }

    internal val saveObservationLabel: @Composable RowScope.() -> Unit = { Text("Enregistrer l’observation") }

    internal val backHomeLabel: @Composable RowScope.() -> Unit = { Text("Revenir à l’accueil") }
}

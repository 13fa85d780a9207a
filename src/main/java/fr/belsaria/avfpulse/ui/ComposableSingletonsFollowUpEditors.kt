/*
 * Holds each fixed French label of the follow-up editors as one composable lambda, created once in
 * an object, so every use and recomposition gets the same instance rather than a fresh one.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Stable composable lambda instances for the static labels used in FollowUpEditors.kt.
internal object FollowUpEditorsSingletons {

    /**
     * The RowScope receiver matches Material3 Button content slots, and the label reads no outside
     * state.
     */
    internal val `lambda$-1695148827`: @Composable RowScope.() -> Unit = {
        Text("Enregistrer les compléments")
    }

    internal val `lambda$-761498254`: @Composable RowScope.() -> Unit = {
        Text("Revenir sans enregistrer")
    }

    /**
     * Labels without a receiver suit slots such as a text field label or placeholder.
     */
    internal val `lambda$1798994567`: @Composable () -> Unit = { Text("Autre / observation") }

    internal val `lambda$2114192446`: @Composable () -> Unit = { Text("Observation") }

    internal val `lambda$380260987`: @Composable RowScope.() -> Unit = { Text("Fin douleur de fond") }

    internal val `lambda$1676977440`: @Composable RowScope.() -> Unit = { Text("Effacer l’intensité") }

    internal val `lambda$-162861907`: @Composable RowScope.() -> Unit = { Text("Fermer la carte") }

    internal val `lambda$-357213661`: @Composable () -> Unit = { Text("Observation facultative") }

    internal val `lambda$-2051568972`: @Composable RowScope.() -> Unit = { Text("Enregistrer l’observation") }

    internal val `lambda$-264176439`: @Composable RowScope.() -> Unit = { Text("Revenir à l’accueil") }
}

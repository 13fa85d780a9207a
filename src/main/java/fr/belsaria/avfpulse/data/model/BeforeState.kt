/*
 * Fixed set of states a user can pick for the time before an attack; each carries a French display
 * label.
 */
package fr.belsaria.avfpulse.data.model

/** État avant crise. Facultatif. */
enum class BeforeState(val label: String) {
    NORMAL("Normal"),
    TIRED("Fatigué(e)"),
    STRESSED("Stressé(e)"),
    SLEEP_SHORT("Sommeil insuffisant"),
    BACKGROUND_PAIN("Douleur de fond présente"),
    RESTLESS("Agitation / nervosité"),
    OTHER("Autre"),
}

/*
 * Lists the states a person can report after an attack, each with a French display label.
 */
package fr.belsaria.avfpulse.data.model

enum class AfterState(val label: String) {
    NORMAL("Retour à la normale"),
    TIRED("Fatigué(e)"),
    EXHAUSTED("Épuisé(e)"),
    RESIDUAL_PAIN("Douleur résiduelle"),
    BACKGROUND_PAIN("Douleur de fond"),
    NAUSEA("Nausée / malaise"),
    OTHER("Autre"),
}

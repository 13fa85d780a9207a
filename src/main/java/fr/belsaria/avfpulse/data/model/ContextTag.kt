/*
 * Fixed set of possible triggers attached to an attack; each constant carries the French text
 * shown to the user, and OTHER covers anything unlisted.
 */
package fr.belsaria.avfpulse.data.model

/** Contextes possibles. Facultatifs et susceptibles d'être multiples. */
enum class ContextTag(val label: String) {
    HEAT("Chaleur"),
    COLD("Froid"),
    EXERTION("Effort physique"),
    STRESS("Stress"),
    SLEEP_SHORT("Manque de sommeil"),
    SLEEP_DISTURBED("Sommeil perturbé"),
    LIGHT("Lumière / photosensibilité"),
    ALCOHOL("Alcool"),
    ODOR("Odeur forte"),
    RHYTHM("Changement de rythme"),
    TRAVEL("Voyage / déplacement"),
    OTHER("Autre"),
}

/*
 * Custom treatments are stored as "id|name" strings and become records whose type is the prefix
 * plus the id. Names pass cleanCustomTreatmentName and requireAvailableName before saving.
 * Decoding rejects entries with no id or repeated ids, and sorts the result by name ignoring case.
 */
package fr.belsaria.avfpulse.data.model

import java.util.UUID

const val CUSTOM_TREATMENT_NAME_LIMIT = 80

private const val CUSTOM_PREFIX = "CUSTOM:"

/**
 * A treatment the user added to the list; its records carry eventType and its name.
 */
data class CustomTreatment(val id: String, val name: String) {
    val eventType: String get() = CUSTOM_PREFIX + id

    fun event(attackId: Long, timestamp: Long): TreatmentEvent =
        TreatmentEvent(attackId = attackId, timestamp = timestamp, treatmentType = eventType, recordedName = name)
}

fun cleanCustomTreatmentName(value: String): String {
    // Trims and collapses whitespace runs before the checks, so "  Ibu   prof " becomes "Ibu
    // prof", and the length limit applies to this form.
    val clean = value.trim().replace(Regex("\\s+"), " ")
    require(clean.isNotBlank()) { "Renseignez le nom du traitement." }
    require(clean.length <= CUSTOM_TREATMENT_NAME_LIMIT) {
        "Le nom est limité à $CUSTOM_TREATMENT_NAME_LIMIT caractères."
    }
    require(clean.all { !Character.isISOControl(it) }) { "Le nom contient un caractère non valide." }
    return clean
}

fun isCustomTreatmentType(type: String): Boolean {
    if (!type.startsWith(CUSTOM_PREFIX)) return false
    // Round-trips the suffix through UUID, so only its canonical lowercase form is accepted; a
    // parse failure gives false.
    return runCatching { UUID.fromString(type.removePrefix(CUSTOM_PREFIX)).toString() == type.removePrefix(CUSTOM_PREFIX) }
        .getOrDefault(false)
}

fun decodeCustomTreatments(values: Set<String>): List<CustomTreatment> =
    values.map { encoded ->
        val separator = encoded.indexOf('|')
        // Splits on the first bar, so a name may contain bars but the id must be non-empty.
        require(separator > 0) { "Liste de traitements illisible." }
        CustomTreatment(
            id = encoded.substring(0, separator),
            name = encoded.substring(separator + 1),
        )
    }.also { treatments ->
        require(treatments.map { it.id }.distinct().size == treatments.size) {
            "Identifiant de traitement dupliqué."
        }
    }.sortedWith(compareBy<CustomTreatment> { it.name.lowercase() }.thenBy { it.id })

fun encodeCustomTreatments(values: List<CustomTreatment>): Set<String> =
    values.map { "${it.id}|${it.name}" }.toSet()

/**
 * The comparison ignores case; exceptId skips the treatment being renamed so it can keep its own
 * name.
 */
fun List<CustomTreatment>.requireAvailableName(name: String, exceptId: String? = null) {
    require(none { it.id != exceptId && it.name.equals(name, ignoreCase = true) }) {
        "Ce nom est déjà présent dans votre liste."
    }
}

/*
 * Holds shared treatment name limits and the crisis name cleanup.
 */
package fr.belsaria.avfpulse.data.model

const val DEFAULT_CRISIS_TREATMENT = "Imiject"
const val PREVENTIVE_TREATMENT_NAME_LIMIT = 80
const val CRISIS_TREATMENT_NAME_LIMIT = 40
/**
 * Trims, collapses whitespace runs, cuts to 40 characters and falls back to Imiject when blank.
 */
fun normalizeCrisisTreatmentName(value: String): String =
    value.trim().replace(Regex("\\s+"), " ").take(CRISIS_TREATMENT_NAME_LIMIT).ifBlank { DEFAULT_CRISIS_TREATMENT }

package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.OxygenSession

/**
 * Brouillon d'édition d'une session O₂ : champs textuels bruts, avec la
 * session d'origine conservée.
 */
data class OxygenDraft(
    val key: Long,
    val original: OxygenSession,
    val start: String,
    val end: String,
    val flow: String
)

/*
 * Keeps a TreatmentEvent alongside time and note held as text, under a key.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.TreatmentEvent

data class TreatmentDraft(val key: Long, val original: TreatmentEvent, val time: String, val note: String)

/*
 * Holds an intensity event being edited, keeping its original alongside text fields.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.IntensityEvent

data class IntensityDraft(
    val key: Long,
    val original: IntensityEvent,
    val time: String,
    val value: String
)

/*
 * Immutable settings value whose defaults give the starting state: haptics on, menstrual tracking
 * off, no oxygen flow rate and no custom treatments.
 */
package fr.belsaria.avfpulse.data.preferences

import fr.belsaria.avfpulse.data.model.CustomTreatment
import fr.belsaria.avfpulse.data.model.DEFAULT_CRISIS_TREATMENT

data class UserPreferences(
    val oxygenDefaultFlowRate: Double? = null,
    val hapticFeedbackEnabled: Boolean = true,
    val menstrualTrackingEnabled: Boolean = false,
    val crisisTreatmentName: String = DEFAULT_CRISIS_TREATMENT,
    val customTreatments: List<CustomTreatment> = emptyList(),
)

/*
 * Snapshot of the pulse screen state: the active, last completed and summary attacks with their
 * details, busy flags for each action, custom treatments, preferences and an error message. The
 * defaults describe a loading screen with no attack.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.CustomTreatment
import fr.belsaria.avfpulse.data.model.DEFAULT_CRISIS_TREATMENT
import fr.belsaria.avfpulse.ui.chart.AttackChartData
import fr.belsaria.avfpulse.ui.chart.toChartData

data class PulseState(
    val loading: Boolean = true,
    val active: Attack? = null,
    val lastCompleted: Attack? = null,
    val summary: Attack? = null,
    val activeDetails: AttackDetails? = null,
    val summaryDetails: AttackDetails? = null,
    val busy: Boolean = false,
    val oxygenBusy: Boolean = false,
    val imijectBusy: Boolean = false,
    val customTreatmentBusy: Boolean = false,
    val customTreatments: List<CustomTreatment> = emptyList(),
    val hapticEnabled: Boolean = true,
    val crisisTreatmentName: String = DEFAULT_CRISIS_TREATMENT,
    val error: String? = null,
) {
    /**
     * Built again from summaryDetails on every read, so it is null when summaryDetails is null,
     * and it is not part of equals or copy.
     */
    val summaryChart: AttackChartData?
        get() = summaryDetails?.toChartData()
}

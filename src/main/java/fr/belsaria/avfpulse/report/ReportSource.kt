package fr.belsaria.avfpulse.report

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.local.BackgroundPainDetails
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart

/** Snapshot cohérent des données d'un rapport. */
data class ReportSource(
    val attacks: List<AttackDetails> = emptyList(),
    val supplements: List<AttackSupplement> = emptyList(),
    val background: List<BackgroundPainDetails> = emptyList(),
    val periods: List<MenstrualPeriod> = emptyList(),
    val preventiveStarts: List<PreventiveTreatmentStart> = emptyList()
)

package fr.belsaria.avfpulse.report

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Période d'un rapport (bornes inclusives, en jours calendaires), avec son
 * étiquette et son nom de fichier.
 */
data class ReportPeriod(
    val first: LocalDate,
    val last: LocalDate,
    val zone: ZoneId = ZoneId.systemDefault()
) {
    init {
        // A single-day period is allowed: first equal to last gives days = 1.
        require(!last.isBefore(first))
        // Années des deux bornes limitées à 1970..9998.
        require(first.year in 1970..9998 && last.year in 1970..9998)
    }

    /** Début inclusif (epoch ms). */
    val from: Long get() = first.atStartOfDay(zone).toInstant().toEpochMilli()

    /** Fin exclusive (epoch ms) — début du jour suivant [last]. */
    val until: Long get() = last.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()

    /**
     * Both ends count: the 1st to the 7th gives 6 + 1 = 7 days.
     */
    val days: Long get() = ChronoUnit.DAYS.between(first, last) + 1

    /** Étiquette lisible, au format "jj/MM/aaaa au jj/MM/aaaa". */
    val label: String get() = "${first.format(dateFormat)} au ${last.format(dateFormat)}"

    /** Nom de fichier du PDF, avec les dates ISO des deux bornes. */
    val fileName: String get() = "Rapport_AVF_Pulse_${first}_${last}.pdf"

    /**
     * recent(7) ending on the 10th starts on the 4th; days below 1 put first after last and fail
     * init.
     */
    companion object {
        val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRANCE)

        /** Période des [days] derniers jours, finissant à [today] (inclus). */
        fun recent(days: Long, today: LocalDate = LocalDate.now(), zone: ZoneId = ZoneId.systemDefault()): ReportPeriod =
            ReportPeriod(today.minusDays(days - 1), today, zone)
    }
}

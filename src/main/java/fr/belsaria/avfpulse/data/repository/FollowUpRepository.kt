package fr.belsaria.avfpulse.data.repository

import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

fun periodMatch(
    timestamp: Long,
    enabled: Boolean,
    periods: List<MenstrualPeriod>,
    zone: ZoneId = ZoneId.systemDefault(),
    today: LocalDate = LocalDate.now(zone),
    endTimestamp: Long = timestamp,
): PeriodMatch {
    val start = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
    // A disabled setting, no periods, or a future start day gives UNAVAILABLE, not OUTSIDE.
    if (!enabled || periods.isEmpty() || start.toEpochDay() > today.toEpochDay()) {
        return PeriodMatch.UNAVAILABLE
    }
    // maxOf stops an endTimestamp earlier than timestamp from ending before the start.
    val end = Instant.ofEpochMilli(maxOf(timestamp, endTimestamp)).atZone(zone).toLocalDate()
    // Day ranges overlap; a null endDate counts as running through today.
    return periods
        .any { period ->
            end.toEpochDay() >= period.startDate &&
                start.toEpochDay() <= (period.endDate ?: today.toEpochDay())
        }
        .let { if (it) PeriodMatch.DURING_RECORDED_PERIOD else PeriodMatch.OUTSIDE_RECORDED_PERIOD }
}

/**
 * For days = 7, it is midnight six days back, so today counts; null gives 0 (everything).
 */
fun historyStart(
    days: Int?,
    today: LocalDate = LocalDate.now(),
    zone: ZoneId = ZoneId.systemDefault(),
): Long = days
    ?.let { today.minusDays(it - 1L).atStartOfDay(zone).toInstant().toEpochMilli() }
    ?: 0L

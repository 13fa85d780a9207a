/*
 * Turns the raw records of a report source into the figures of one report period. calculate first
 * cuts attacks, supplements, background episodes and preventive starts down to the period. It then
 * builds daily and hourly bins, duration and intensity summaries, location counts, context counts
 * and optional cycle counts, and wraps them in ReportData. numbers summarises any list of values.
 * locations and region fold pain zones into labelled regions with a merged side. Nothing is kept
 * between calls; each function depends only on its arguments and on today.
 */
package fr.belsaria.avfpulse.report

import fr.belsaria.avfpulse.data.model.AfterState
import fr.belsaria.avfpulse.data.model.BeforeState
import fr.belsaria.avfpulse.data.model.ContextTag
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data.model.rearLabel
import fr.belsaria.avfpulse.data.preferences.UserPreferences
import fr.belsaria.avfpulse.data.repository.PeriodMatch
import fr.belsaria.avfpulse.data.repository.periodMatch
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Calculs statistiques du rapport pour une période donnée. */
object ReportStatistics {
    /**
     * Values are converted to Double and sorted first. An empty list gives count 0 and null for
     * every other field. For the median, [4, 1, 3, 2] sorts to [1, 2, 3, 4], midpoint is 2, and
     * the median is (2 + 3) / 2 = 2.5; for three values it is sorted[1].
     */
    fun numbers(values: List<Number>): NumericStats {
        val sorted = values.map(Number::toDouble).sorted()
        if (sorted.isEmpty()) return NumericStats(0, null, null, null, null, null)
        val midpoint = sorted.size / 2
        return NumericStats(
            count = sorted.size,
            total = sorted.sum(),
            mean = sorted.average(),
            median = if (sorted.size % 2 == 0) (sorted[midpoint - 1] + sorted[midpoint]) / 2.0 else sorted[midpoint],
            min = sorted.first(),
            max = sorted.last(),
        )
    }

    /**
     * Returns null rather than dividing by zero; 3 out of 8 gives 37.5.
     */
    fun percent(count: Int, denominator: Int) = if (denominator == 0) null else count * 100.0 / denominator

    fun calculate(
        period: ReportPeriod,
        input: ReportSource,
        preferences: UserPreferences,
        today: LocalDate = LocalDate.now(period.zone),
    ): ReportData {
        // Attacks are kept by start time in the half-open window [from, until) and sorted by
        // start, so later bins and lists follow chronological order.
        val attacks = input.attacks
            .filter { it.attack.startTimestamp in period.from until period.until }
            .sortedBy { it.attack.startTimestamp }
        val attackIds = attacks.map { it.attack.id }.toSet()
        // Supplements are kept only when they belong to an attack kept above, so they follow the
        // same time window.
        val supplements = input.supplements.filter { it.attackId in attackIds }
        val background = input.background
            .filter { it.episode.startTimestamp in period.from until period.until }
        // Preventive starts are stored as epoch days and use the inclusive first..last day range.
        // Sorting by date then id keeps same-day starts in a stable order.
        val preventiveStarts = input.preventiveStarts
            .filter { it.startDate in period.first.toEpochDay()..period.last.toEpochDay() }
            .sortedWith(compareBy(PreventiveTreatmentStart::startDate, PreventiveTreatmentStart::id))
        // Only these four lists are replaced; every other field of input, such as periods, is
        // carried over unchanged into ReportData.source.
        val source = input.copy(
            attacks = attacks,
            supplements = supplements,
            background = background,
            preventiveStarts = preventiveStarts,
        )

        // Start instants are placed in the period's zone, so day and hour bins follow that zone.
        val starts = attacks.map { Instant.ofEpochMilli(it.attack.startTimestamp).atZone(period.zone) }
        val daily = starts.groupingBy { it.toLocalDate() }.eachCount()
        val days = period.days
        // Regroupe les jours pour obtenir au plus 31 barres
        val step = maxOf((days + 30L) / 31L, 1L)
        val dayLabel = DateTimeFormatter.ofPattern("dd/MM")
        val attacksByDay = generateSequence(period.first) { it.plusDays(step) }
            .takeWhile { it <= period.last }
            .map { start ->
                val end = minOf(start.plusDays(step - 1), period.last)
                // A one-day bin is labelled "05/03"; a wider bin is labelled "05/03-07/03". The
                // last bin is cut at period.last, so it may be shorter than step.
                val label = if (start == end) start.format(dayLabel) else "${start.format(dayLabel)}-${end.format(dayLabel)}"
                // Adds the daily counts whose date falls inside start..end inclusive.
                ReportBin(label, daily.filterKeys { it in start..end }.values.sum())
            }
            .toList()
        // Eight 3-hour blocks: an attack starting at 14:20 has hour 14, and 14 / 3 = 4 puts it in
        // "12h-15h".
        val attacksByHour = (0..7).map { block ->
            ReportBin("%02dh-%02dh".format(block * 3, (block + 1) * 3), starts.count { it.hour / 3 == block })
        }
        // Counts starts from 06:00 through 21:59.
        val dayStarts = starts.count { it.hour in 6..21 }

        // Attacks without an end timestamp are left out, and negative spans are clamped to 0.
        // completeTimes is this list's size, so it counts only ended attacks; the attack count
        // (ReportData.count) takes every attack of the period.
        val durations = attacks.mapNotNull { item -> item.attack.endTimestamp?.minus(item.attack.startTimestamp)?.coerceAtLeast(0) }
        // Every intensity reading of every attack is included, so an attack with several readings
        // weighs more in the mean and bins.
        val attackIntensities = attacks.flatMap { it.intensities }.map { it.value }
        val peaks = attacks.flatMap { it.peaks }
        val oxygenSessions = attacks.flatMap { it.oxygenSessions }
        // One IMIJECT count per attack feeds both the number of attacks with an injection and the
        // total number of injections.
        val injectionsByAttack = attacks.map { item ->
            item.treatments.count { it.treatmentType == TreatmentEvent.IMIJECT }
        }

        // A supplement counts as documented when it has at least one tag or a non-blank
        // observation. The before and after bins below count all supplements instead.
        val withContext = source.supplements.filter { it.contexts.isNotEmpty() || it.contextObservation.isNotBlank() }
        // Cycle figures exist only when tracking is enabled and at least one period is recorded;
        // otherwise cycle is null. An attack without an end is matched as if it ended at its
        // start.
        val stats = if (preferences.menstrualTrackingEnabled && source.periods.isNotEmpty()) {
            val matches = attacks.map { item ->
                periodMatch(
                    timestamp = item.attack.startTimestamp,
                    enabled = true,
                    periods = source.periods,
                    zone = period.zone,
                    today = today,
                    endTimestamp = item.attack.endTimestamp ?: item.attack.startTimestamp,
                )
            }
            // The three counts add up to the number of attacks, since each match is one of these
            // values.
            CycleStats(
                matches.count { it == PeriodMatch.DURING_RECORDED_PERIOD },
                matches.count { it == PeriodMatch.OUTSIDE_RECORDED_PERIOD },
                matches.count { it == PeriodMatch.UNAVAILABLE },
            )
        } else null

        // frequency is attacks per day of the period; for example, 12 attacks over 30 days gives
        // 0.4. In the duration bins, exactly 60 min falls in "30 à 60 min", and 15 min falls in
        // "15 à <30 min". Only intensities 0 to 10 get a bin. peakMax is null when no attacks are
        // kept.
        return ReportData(
            period = period,
            source = source,
            preferences = preferences,
            daysWithAttack = daily.size,
            frequency = attacks.size.toDouble() / period.days.toDouble(),
            daily = attacksByDay,
            hourly = attacksByHour,
            dayCount = dayStarts,
            durations = numbers(durations),
            durationBins = listOf(
                ReportBin("< 15 min", durations.count { it < 15 * 60_000L }),
                ReportBin("15 à <30 min", durations.count { it in 15 * 60_000L until 30 * 60_000L }),
                ReportBin("30 à 60 min", durations.count { it in 30 * 60_000L..60 * 60_000L }),
                ReportBin("> 60 min", durations.count { it > 60 * 60_000L }),
            ),
            intensity = numbers(attackIntensities),
            intensityBins = (0..10).map { value -> ReportBin(value.toString(), attackIntensities.count { it == value }) },
            peakCount = peaks.size,
            peakMax = attacks.maxOfOrNull { it.peaks.size },
            withPeaks = attacks.count { it.peaks.isNotEmpty() },
            peakIntensity = numbers(peaks.mapNotNull { it.intensityAtTime }),
            oxygenAttacks = attacks.count { it.oxygenSessions.isNotEmpty() },
            oxygenCount = oxygenSessions.size,
            oxygenDurations = numbers(oxygenSessions.mapNotNull { session ->
                session.endTimestamp?.minus(session.startTimestamp)?.coerceAtLeast(0L)
            }),
            imijectAttacks = injectionsByAttack.count { it > 0 },
            imijectCount = injectionsByAttack.sum(),
            locations = locations(attacks.map { item -> item.painLocations.map { it.zone to it.side } }),
            backgroundDurations = numbers(background.mapNotNull { item ->
                item.episode.endTimestamp?.minus(item.episode.startTimestamp)
            }),
            backgroundIntensity = numbers(background.mapNotNull { it.episode.intensity }),
            backgroundLocations = locations(background.map { item -> item.locations.map { it.zone to it.side } }),
            contextsDocumented = withContext.size,
            contexts = ContextTag.entries.map { tag -> ReportBin(tag.label, withContext.count { tag in it.contexts }) }.filter { it.count > 0 },
            before = BeforeState.entries.map { state -> ReportBin(state.label, source.supplements.count { state in it.before }) }.filter { it.count > 0 },
            after = AfterState.entries.map { state -> ReportBin(state.label, source.supplements.count { state in it.after }) }.filter { it.count > 0 },
            cycle = stats,
            withIntensity = attacks.count { it.intensities.isNotEmpty() },
            withLocations = attacks.count { it.painLocations.isNotEmpty() },
            completeTimes = durations.size,
        )
    }

    /**
     * Within one episode, zones are grouped by region, so an episode adds at most one entry per
     * region. Across episodes, identical region and side pairs are counted and sorted by
     * decreasing count. For example, TEMPLE LEFT plus TEMPLE RIGHT in one episode gives ("Tempe",
     * "bilatéral") once.
     */
    fun locations(items: List<List<Pair<PainZone, PainSide?>>>): List<LocationFrequency> = items
        .flatMap { episode ->
            episode.groupBy { region(it.first) }.map { (region, painZones) ->
                val sides = painZones.map { it.second }.toSet()
                val side = when {
                    // BILATERAL, or both LEFT and RIGHT among the region's zones, wins over a
                    // single side. Null sides lead to "côté non précisé" only when no side is
                    // given at all.
                    PainSide.BILATERAL in sides || (PainSide.LEFT in sides && PainSide.RIGHT in sides) -> "bilatéral"
                    PainSide.LEFT in sides -> "gauche"
                    PainSide.RIGHT in sides -> "droite"
                    else -> "côté non précisé"
                }
                region to side
            }
        }
        .groupingBy { it }
        .eachCount()
        .map { (key, count) -> LocationFrequency(key.first, key.second, count) }
        .sortedByDescending { it.count }

    /**
     * Several zones share one label, so those zones are merged in locations. Any zone not listed
     * is labelled from rearLabel, and requireNotNull throws IllegalArgumentException when that
     * label is null.
     */
    fun region(zone: PainZone): String = when (zone) {
        PainZone.EYE -> "Orbite / œil"
        PainZone.FOREHEAD, PainZone.SUPRAORBITAL -> "Front / sus-orbitaire"
        PainZone.TEMPLE -> "Tempe"
        PainZone.NOSE -> "Nez"
        PainZone.CHEEKBONE, PainZone.CHEEK -> "Pommette / joue"
        PainZone.UPPER_JAW, PainZone.LOWER_JAW, PainZone.JAW -> "Mâchoire"
        PainZone.EAR -> "Oreille / péri-auriculaire"
        PainZone.SCALP -> "Côté du crâne"
        PainZone.OTHER -> "Autre"
        else -> "Arrière · ${requireNotNull(zone.rearLabel)}"
    }
}

/*
 * Reads and writes follow-up data in the Room database: attack supplements, background pain
 * episodes and their locations, menstrual periods, and preventive treatment starts. Reads are
 * Flows passed straight through from the DAO. Most writes run inside db.withTransaction, so each
 * check and the write it guards commit or roll back together, and a failed require leaves nothing
 * changed. Times come from the injected Clock, and background-episode writes keep updatedAt from
 * moving backward. The top-level periodMatch and historyStart functions turn epoch millis and day
 * counts into local calendar days.
 */
package fr.belsaria.avfpulse.data.repository

import androidx.room.withTransaction
import fr.belsaria.avfpulse.data.local.AvfDatabase
import fr.belsaria.avfpulse.data.local.BackgroundPainDetails
import fr.belsaria.avfpulse.data.local.FollowUpDao
import fr.belsaria.avfpulse.data.local.HistoryEntry
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BackgroundPainLocation
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.PREVENTIVE_TREATMENT_NAME_LIMIT
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart
import kotlinx.coroutines.flow.Flow
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Compares the local days from timestamp to endTimestamp with the recorded periods, which are
 * stored as epoch days. An open period (endDate null) is treated as running through today.
 * Example: period 100..null, today 105, event on day 103 gives DURING_RECORDED_PERIOD; an event
 * ending on day 99 gives OUTSIDE_RECORDED_PERIOD.
 */
fun periodMatch(
    timestamp: Long,
    enabled: Boolean,
    periods: List<MenstrualPeriod>,
    zone: ZoneId = ZoneId.systemDefault(),
    today: LocalDate = LocalDate.now(zone),
    endTimestamp: Long = timestamp,
): PeriodMatch {
    val start = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
    // No comparison is made if tracking is off, if there are no periods, or if the event starts
    // after today.
    if (!enabled || periods.isEmpty() || start.toEpochDay() > today.toEpochDay()) {
        return PeriodMatch.UNAVAILABLE
    }
    // maxOf turns an endTimestamp earlier than timestamp into a single-day range instead of an
    // inverted one.
    val end = Instant.ofEpochMilli(maxOf(timestamp, endTimestamp)).atZone(zone).toLocalDate()
    // Two inclusive ranges overlap when each one starts no later than the other ends.
    return periods
        .any { period ->
            end.toEpochDay() >= period.startDate &&
                start.toEpochDay() <= (period.endDate ?: today.toEpochDay())
        }
        .let { if (it) PeriodMatch.DURING_RECORDED_PERIOD else PeriodMatch.OUTSIDE_RECORDED_PERIOD }
}

/**
 * Returns local midnight on the first day of a window of `days` days that ends today. For example,
 * days = 7 on day 10 gives midnight of day 4, and days = 1 gives today's midnight. A null value
 * gives 0, so all history is included.
 */
fun historyStart(
    days: Int?,
    today: LocalDate = LocalDate.now(),
    zone: ZoneId = ZoneId.systemDefault(),
): Long = days
    ?.let { today.minusDays(it - 1L).atStartOfDay(zone).toInstant().toEpochMilli() }
    ?: 0L

class FollowUpRepository(
    private val db: AvfDatabase,
    private val clock: Clock = Clock.systemUTC(),
) {
    private val dao: FollowUpDao = db.followUp()

    /**
     * The defaults 0 and Long.MAX_VALUE leave the range unbounded.
     */
    fun history(from: Long = 0, until: Long = Long.MAX_VALUE): Flow<List<HistoryEntry>> =
        dao.history(from, until)

    fun backgroundHistory(from: Long = 0, until: Long = Long.MAX_VALUE): Flow<List<BackgroundPainEpisode>> =
        dao.backgroundHistory(from, until)

    val activeBackground: Flow<BackgroundPainDetails?> = dao.activeBackgroundDetails()

    fun backgroundDetails(id: Long): Flow<BackgroundPainDetails?> = dao.backgroundDetails(id)

    val periods: Flow<List<MenstrualPeriod>> = dao.periods()

    fun supplement(id: Long): Flow<AttackSupplement?> = dao.supplement(id)
    suspend fun getSupplement(id: Long): AttackSupplement? = dao.getSupplement(id)

    /** Enregistre l'anamnèse d'une crise terminée. */
    suspend fun saveSupplement(value: AttackSupplement) {
        db.withTransaction {
            // The attack must exist and already be ended. Otherwise require throws and the
            // transaction rolls back. The stored updatedAt always comes from the clock, never from
            // the caller.
            val attack = requireNotNull(db.attacks().get(value.attackId))
            require(attack.endTimestamp != null)
            dao.save(value.copy(updatedAt = clock.millis()))
        }
    }

    suspend fun startBackground(timestamp: Long = clock.millis()): BackgroundPainEpisode =
        db.withTransaction {
            // Returns the episode that is already active, ignoring timestamp. Only when none is
            // active is a new one inserted and returned with its generated id.
            dao.activeBackground() ?: run {
                val episode = BackgroundPainEpisode(startTimestamp = timestamp)
                episode.copy(id = dao.insert(episode))
            }
        }

    suspend fun endBackground(id: Long, timestamp: Long = clock.millis()): BackgroundPainEpisode =
        db.withTransaction {
            // An episode that is already ended is returned unchanged. Otherwise the end is clamped
            // so it never precedes the start or the last update. Example: start 1000, updatedAt
            // 1500, timestamp 1200 gives endTimestamp 1500 and updatedAt 1500.
            val episode = requireNotNull(dao.background(id))
            if (episode.endTimestamp != null) episode
            else episode.copy(
                endTimestamp = maxOf(timestamp, episode.startTimestamp, episode.updatedAt),
                updatedAt = maxOf(timestamp, episode.updatedAt),
            ).also { dao.update(it) }
        }

    suspend fun updateBackground(id: Long, intensity: Int?, notes: String) {
        db.withTransaction {
            // A null intensity clears the value. The notes replace the old text entirely.
            require(intensity == null || intensity in 0..10)
            val episode = requireNotNull(dao.background(id))
            dao.update(episode.copy(
                intensity = intensity,
                notes = notes,
                updatedAt = maxOf(clock.millis(), episode.updatedAt),
            ))
        }
    }

    suspend fun toggleBackgroundLocation(id: Long, zone: PainZone, side: PainSide) {
        db.withTransaction {
            // Only LEFT and RIGHT are accepted. The episode is loaded first, so an unknown id
            // fails before any location changes.
            require(side == PainSide.LEFT || side == PainSide.RIGHT)
            val episode = requireNotNull(dao.background(id))
            val existing = dao.locations(id).firstOrNull { it.zone == zone && it.side == side }
            // This is a toggle: it inserts the zone/side pair if absent and deletes it if present.
            if (existing == null) dao.insert(BackgroundPainLocation(id, zone, side))
            else dao.delete(existing)
            dao.update(episode.copy(updatedAt = maxOf(clock.millis(), episode.updatedAt)))
        }
    }

    suspend fun savePeriod(id: Long = 0, start: Long, end: Long?): Long = db.withTransaction {
        // The Clock's own zone is replaced by the system zone, so "today" is the local calendar
        // day as an epoch day.
        val today = LocalDate.now(clock.withZone(ZoneId.systemDefault())).toEpochDay()
        require(start <= today && (end == null || end in start..today)) {
            "Vérifiez les dates : début avant fin, sans date future."
        }
        val periods = dao.getPeriods()
        // An open end counts as Long.MAX_VALUE, and the period being edited is excluded by id.
        // Example: an existing period 10..null rejects a new period 20..25.
        require(periods.none {
            it.id != id && start <= (it.endDate ?: Long.MAX_VALUE) && (end ?: Long.MAX_VALUE) >= it.startDate
        }) { "Cette période chevauche une période déjà renseignée. Modifiez celle-ci." }
        // When id is non-zero, the period must already exist, and its createdAt is kept.
        val previous = if (id == 0L) null else requireNotNull(periods.firstOrNull { it.id == id })
        val saved = dao.save(MenstrualPeriod(
            id = id,
            startDate = start,
            endDate = end,
            createdAt = previous?.createdAt ?: clock.millis(),
            updatedAt = clock.millis(),
        ))
        // An insert returns the generated id, and an update returns the given id.
        if (id != 0L) id else saved
    }

    suspend fun deletePeriod(id: Long) {
        dao.deletePeriod(id)
    }

    val preventiveStarts: Flow<List<PreventiveTreatmentStart>> = dao.preventiveStarts()

    suspend fun savePreventiveStart(id: Long = 0, date: Long, name: String): Long =
        db.withTransaction {
            // Trims and collapses whitespace runs, so "  Foo \t bar " becomes "Foo bar" before the
            // length check.
            val clean = name.trim().replace(Regex("\\s+"), " ")
            require(clean.isNotBlank() && clean.length <= PREVENTIVE_TREATMENT_NAME_LIMIT) {
                "Renseignez un nom de 1 à 80 caractères."
            }
            val today = LocalDate.now(clock.withZone(ZoneId.systemDefault())).toEpochDay()
            // The date, an epoch day, must lie between day 0 and today inclusive.
            require(date <= today && LocalDate.of(1970, 1, 1).toEpochDay() <= date) {
                "Choisissez une date passée ou aujourd’hui."
            }
            val previous = if (id == 0L) null else requireNotNull(dao.preventiveStart(id))
            dao.save(
                PreventiveTreatmentStart(
                    id = id,
                    startDate = date,
                    name = clean,
                    createdAt = previous?.createdAt ?: clock.millis(),
                )
            ).takeIf { id == 0L } ?: id
        }

    suspend fun deletePreventiveStart(id: Long) {
        dao.deletePreventiveStart(id)
    }
}

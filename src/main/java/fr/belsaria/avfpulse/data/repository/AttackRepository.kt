/*
 * Records headache attacks and their timeline events in a Room database, reading defaults such as
 * oxygen flow rate and treatment names from PreferencesRepository. Each write runs inside
 * database.withTransaction and follows the same path: it loads the attack (usually through
 * requireActive), clamps the requested time with actionTime, inserts or updates event rows through
 * EventDao, then calls touch to advance the attack's updatedAt. Read access is mostly through DAO
 * flows exposed as properties. Ended attacks are edited in two steps: getRecordedAttack takes a
 * snapshot, and saveRecordedAttack writes the edit only if that snapshot is still current.
 */
package fr.belsaria.avfpulse.data.repository

import androidx.room.withTransaction
import fr.belsaria.avfpulse.data.local.AttackDao
import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.local.AttackSummary
import fr.belsaria.avfpulse.data.local.AvfDatabase
import fr.belsaria.avfpulse.data.local.EventDao
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.OxygenSession
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.RecordedAttack
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data.preferences.PreferencesRepository
import fr.belsaria.avfpulse.data.preferences.UserPreferences
import java.time.Clock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * The injected Clock supplies every default timestamp, so a fixed clock makes all times
 * deterministic; the default is UTC system time.
 */
class AttackRepository(
    private val database: AvfDatabase,
    private val preferences: PreferencesRepository,
    private val clock: Clock = Clock.systemUTC(),
) {
    private val attacks: AttackDao = database.attacks()
    /**
     * Internal rather than private, so code in the same module can reach the event DAO directly.
     */
    internal val events: EventDao = database.events()

    /**
     * These flows come straight from the DAO and emit again whenever the underlying tables change.
     */
    val activeAttack: Flow<Attack?> = attacks.observeActive()
    val activeDetails: Flow<AttackDetails?> = attacks.observeActiveDetails()
    val lastCompletedAttack: Flow<Attack?> = attacks.observeLastCompleted()
    val userPreferences: Flow<UserPreferences> = preferences.preferences

    /**
     * The range is half-open, from fromInclusive up to but not including toExclusive; the defaults
     * cover every timestamp.
     */
    fun observeHistory(
        fromInclusive: Long = 0,
        toExclusive: Long = Long.MAX_VALUE,
    ): Flow<List<AttackSummary>> = attacks.observeSummaries(fromInclusive, toExclusive)

    fun observeDetails(id: Long): Flow<AttackDetails?> = attacks.observeDetails(id)

    suspend fun getActiveAttack(): Attack? = attacks.getActive()

    suspend fun getDetails(id: Long): AttackDetails? = attacks.details(id)

    /**
     * Only one attack can be active: if one exists it is returned unchanged and startTimestamp is
     * ignored.
     */
    suspend fun startAttack(startTimestamp: Long = clock.millis()): Attack = database.withTransaction {
        attacks.getActive()?.let { return@withTransaction it }
        val attack = Attack(startTimestamp = startTimestamp)
        val id = attacks.insert(attack)
        // The copy carries the row id returned by insert, so the caller gets an attack that can be
        // used directly.
        val created = attack.copy(id = id)
        // A new attack starts with an intensity event of value 3 at its start time, so a peak
        // recorded later finds an intensity through latestIntensity.
        events.insert(IntensityEvent(attackId = id, timestamp = startTimestamp, value = 3))
        created
    }

    suspend fun endAttack(
        id: Long,
        endTimestamp: Long = clock.millis(),
    ): Attack = database.withTransaction {
        // An unknown id throws IllegalArgumentException before anything is written.
        val attack = attacks.get(id) ?: throw IllegalArgumentException("Unknown attack")
        // Ending twice is harmless: an already ended attack is returned as stored, keeping its
        // first end time.
        if (attack.endTimestamp != null) return@withTransaction attack
        // The end time never falls before the start or the last update; for example, a request of
        // 1000 with start 2000 and updatedAt 2500 gives 2500.
        val end = maxOf(
            endTimestamp,
            attack.startTimestamp,
            attack.updatedAt,
        )
        // Any open oxygen session is closed at the same end time inside this transaction, so an
        // ended attack keeps no running session.
        events.closeOxygen(id, end)
        attack.copy(endTimestamp = end, updatedAt = end).also { attacks.update(it) }
    }

    suspend fun addPeak(
        id: Long,
        timestamp: Long = clock.millis(),
        pressDurationMs: Long? = null,
    ): Long = database.withTransaction {
        // requireActive throws IllegalArgumentException for an unknown id and
        // IllegalStateException for an ended attack, so peaks are only added while the attack
        // runs.
        val attack = requireActive(id)
        val actionTimestamp = actionTime(attack, timestamp)
        // The peak stores a copy of the current intensity value, or null when latestIntensity
        // finds no event.
        val currentIntensity = events.latestIntensity(id, actionTimestamp)?.value
        val eventId = events.insert(
            PeakEvent(
                attackId = id,
                timestamp = actionTimestamp,
                intensityAtTime = currentIntensity,
                pressDurationMs = pressDurationMs,
            ),
        )
        touch(attack, actionTimestamp)
        eventId
    }

    suspend fun recordIntensity(
        id: Long,
        value: Int,
        timestamp: Long = clock.millis(),
    ): Long = database.withTransaction {
        // Rejects values outside 0 to 10 before any read or write.
        require(value in 0..10) { "Intensity must be between 0 and 10" }
        val attack = requireActive(id)
        val actionTimestamp = actionTime(attack, timestamp)
        val eventId = events.insert(IntensityEvent(attackId = id, timestamp = actionTimestamp, value = value))
        touch(attack, actionTimestamp)
        eventId
    }

    suspend fun startOxygen(
        id: Long,
        timestamp: Long = clock.millis(),
    ): OxygenSession {
        // The default flow rate is read once, before the transaction opens.
        val defaultFlowRate = preferences.preferences.first().oxygenDefaultFlowRate
        return database.withTransaction {
            val attack = requireActive(id)
            // If a session is already open, it is returned and nothing is written, so an attack
            // never has two open sessions from this call.
            events.activeOxygen(id)?.let { return@withTransaction it }
            val actionTimestamp = actionTime(attack, timestamp)
            val session = OxygenSession(
                attackId = id,
                startTimestamp = actionTimestamp,
                flowRateLpm = defaultFlowRate,
            )
            // touch runs only when a new session was actually inserted.
            session.copy(id = events.insert(session)).also { touch(attack, actionTimestamp) }
        }
    }

    suspend fun stopOxygen(
        id: Long,
        timestamp: Long = clock.millis(),
    ) = database.withTransaction {
        val attack = requireActive(id)
        // With no open session this is a no-op, and updatedAt is not changed either.
        events.activeOxygen(id) ?: return@withTransaction
        val actionTimestamp = actionTime(attack, timestamp)
        events.closeOxygen(id, actionTimestamp)
        touch(attack, actionTimestamp)
    }

    suspend fun addTreatment(
        id: Long,
        type: String = TreatmentEvent.IMIJECT,
        note: String? = null,
    ): Long = database.withTransaction {
        val attack = requireActive(id)
        // The IMIJECT treatment is recorded at most once per attack; a repeat call returns the id
        // of the existing event instead of inserting.
        if (type == TreatmentEvent.IMIJECT) events.latestImiject(id)?.let { return@withTransaction it.id }
        // Unlike the other recorders, this one takes no timestamp parameter and always uses the
        // clock, clamped by actionTime.
        val timestamp = actionTime(attack, clock.millis())
        // Only IMIJECT events store the configured crisis treatment name; other types get a null
        // recordedName.
        val crisisName = if (type == TreatmentEvent.IMIJECT) preferences.preferences.first().crisisTreatmentName else null
        val eventId = events.insert(
            TreatmentEvent(
                attackId = id,
                timestamp = timestamp,
                treatmentType = type,
                optionalNote = note,
                recordedName = crisisName,
            ),
        )
        touch(attack, timestamp)
        eventId
    }

    /**
     * Resolves the treatment from the current preferences list first, so a treatment removed
     * meanwhile is never recorded from a stale caller-side identifier.
     */
    suspend fun recordCustomTreatment(
        id: Long,
        treatmentId: String,
        timestamp: Long = clock.millis(),
    ): Long {
        // The lookup happens before the transaction opens; an id missing from the list throws, and
        // nothing is written.
        val treatment = preferences.preferences.first()
            .customTreatments
            .firstOrNull { configured -> configured.id == treatmentId }
            ?: throw IllegalArgumentException("Ce traitement n’est plus dans votre liste.")
        return database.withTransaction {
            val attack = requireActive(id)
            val actionTimestamp = actionTime(attack, timestamp)
            // The event row is built by the configured treatment itself, and its generated id is
            // returned after touch.
            events.insert(treatment.event(id, actionTimestamp)).also { touch(attack, actionTimestamp) }
        }
    }

    /**
     * Applies the same once-per-attack rule as addTreatment, but tells the caller whether the
     * event was Ignored or Recorded with its new id.
     */
    suspend fun recordImiject(
        id: Long,
        timestamp: Long = clock.millis(),
    ): ImijectResult = database.withTransaction {
        val attack = requireActive(id)
        if (events.latestImiject(id) != null) return@withTransaction ImijectResult.Ignored
        val actionTimestamp = actionTime(attack, timestamp)
        // The treatment name is copied into the event when it is recorded, so later renaming in
        // preferences does not change past events.
        val crisisName = preferences.preferences.first().crisisTreatmentName
        val eventId = events.insert(
            TreatmentEvent(
                attackId = id,
                timestamp = actionTimestamp,
                recordedName = crisisName,
            ),
        )
        touch(attack, actionTimestamp)
        ImijectResult.Recorded(eventId)
    }

    suspend fun togglePainLocation(
        id: Long,
        zone: PainZone,
        side: PainSide,
        timestamp: Long = clock.millis(),
    ) = database.withTransaction {
        val attack = requireActive(id)
        // Only LEFT and RIGHT are accepted; any other side fails with IllegalArgumentException
        // after the attack has been checked as active.
        require(side == PainSide.LEFT || side == PainSide.RIGHT)
        // The current locations become a set of zone-and-side pairs. Toggling (Z, LEFT) on {(Z,
        // LEFT)} gives an empty set, while toggling (Z, RIGHT) gives both pairs.
        val current = requireNotNull(attacks.details(id))
            .painLocations
            .map { location -> location.zone to location.side }
            .toMutableSet()
        val target = zone to side
        if (!current.remove(target)) current.add(target)
        // All location rows are deleted and then reinserted from the set, so existing location
        // rows get new ids on every toggle.
        events.clearLocations(id)
        current.forEach { (selectedZone, selectedSide) ->
            events.insert(PainLocation(attackId = id, zone = selectedZone, side = selectedSide))
        }
        touch(attack, actionTime(attack, timestamp))
    }

    /**
     * This requires only that the attack exists, so it also works on ended attacks, and it places
     * no limit on the side.
     */
    suspend fun setPainLocations(id: Long, locations: Set<Pair<PainZone, PainSide>>) = database.withTransaction {
        val attack = attacks.get(id) ?: throw IllegalArgumentException("Unknown attack")
        events.clearLocations(id)
        locations.forEach { (zone, side) ->
            events.insert(PainLocation(attackId = id, zone = zone, side = side))
        }
        touch(attack, actionTime(attack, clock.millis()))
    }

    /**
     * Every field is overwritten, including those left at their null default, so a call that omits
     * a field clears it.
     */
    suspend fun updateNotes(
        id: Long,
        overallIntensity: Int? = null,
        side: PainSide? = null,
        feeling: String? = null,
        effectiveness: String? = null,
        notes: String? = null,
    ) = database.withTransaction {
        val attack = attacks.get(id) ?: throw IllegalArgumentException("Unknown attack")
        attacks.update(
            attack.copy(
                overallIntensity = overallIntensity,
                side = side,
                postAttackFeeling = feeling,
                treatmentEffectiveness = effectiveness,
                notes = notes,
                updatedAt = actionTime(attack, clock.millis()),
            ),
        )
    }

    /**
     * Loads an ended attack together with supplements in one transaction. This prevents mixing rows
     * observed before and after another editing operation.
     */
    suspend fun getRecordedAttack(id: Long): RecordedAttack = database.withTransaction {
        // A missing attack and a still-running attack are both rejected, so only ended attacks
        // reach the editor.
        val details = attacks.details(id)
            ?: throw IllegalArgumentException("Cette crise n’existe plus.")
        require(details.attack.endTimestamp != null) {
            "Une crise en cours ne peut pas être modifiée ici."
        }
        // The supplement comes from the follow-up DAO and may be null.
        RecordedAttack(details, database.followUp().getSupplement(id))
    }

    /**
     * Saves the edited snapshot only if the stored snapshot still equals [original], all within one
     * transaction.
     */
    suspend fun saveRecordedAttack(
        original: RecordedAttack,
        edited: RecordedAttack,
    ) = database.withTransaction {
        // Reloading inside the same transaction makes the comparison and the writes below see one
        // consistent state.
        val currentSnapshot = getRecordedAttack(original.details.attack.id)
        // Any difference from the snapshot the editor opened, in events or in the supplement,
        // rejects the save with nothing written.
        if (currentSnapshot != original) {
            throw IllegalArgumentException(
                "Cette crise a été modifiée depuis son ouverture. Annulez puis rouvrez-la pour éviter d’écraser des données.",
            )
        }
        // The edit may change fields and events, but not the attack's id or createdAt.
        require(
            edited.details.attack.id == currentSnapshot.details.attack.id &&
                edited.details.attack.createdAt == currentSnapshot.details.attack.createdAt,
        ) { "La crise d’origine doit être conservée." }
        // Model-level validation runs before any ownership check or write.
        edited.validate()

        // Each pair is an (event id, owner attack id). Every row must belong to this attack and be
        // either new (id 0) or an id already stored for that kind of event. Non-zero ids must not
        // repeat: [0, 0, 5] passes, but [5, 5] fails.
        fun List<Pair<Long, Long>>.checkOwnership(currentIds: Set<Long>) {
            require(
                all { (eventId, ownerId) ->
                    ownerId == edited.details.attack.id && (eventId == 0L || eventId in currentIds)
                },
            ) {
                "Un événement n’appartient pas à cette crise."
            }
            val stableIds = map { it.first }.filter { it != 0L }
            require(stableIds.distinct().size == stableIds.size) {
                "Un événement est présent plusieurs fois."
            }
        }
        val oldDetails = currentSnapshot.details
        val newDetails = edited.details
        newDetails.peaks.map { it.id to it.attackId }.checkOwnership(oldDetails.peaks.map { it.id }.toSet())
        newDetails.intensities.map { it.id to it.attackId }.checkOwnership(
            oldDetails.intensities.map { it.id }.toSet(),
        )
        newDetails.oxygenSessions.map { it.id to it.attackId }.checkOwnership(
            oldDetails.oxygenSessions.map { it.id }.toSet(),
        )
        newDetails.treatments.map { it.id to it.attackId }.checkOwnership(
            oldDetails.treatments.map { it.id }.toSet(),
        )
        newDetails.painLocations.map { it.id to it.attackId }.checkOwnership(
            oldDetails.painLocations.map { it.id }.toSet(),
        )

        // Stored rows whose id no longer appears in the edit are deleted first, one list per event
        // kind.
        oldDetails.peaks.filter { old -> newDetails.peaks.none { it.id == old.id } }.forEach { events.delete(it) }
        oldDetails.intensities.filter { old -> newDetails.intensities.none { it.id == old.id } }.forEach { events.delete(it) }
        oldDetails.oxygenSessions.filter { old -> newDetails.oxygenSessions.none { it.id == old.id } }.forEach { events.delete(it) }
        oldDetails.treatments.filter { old -> newDetails.treatments.none { it.id == old.id } }.forEach { events.delete(it) }
        oldDetails.painLocations.filter { old -> newDetails.painLocations.none { it.id == old.id } }.forEach { events.delete(it) }

        // Intensities are written before peaks because each peak below asks the database for the
        // latest intensity, which must already reflect the edit.
        newDetails.intensities.forEach { intensity ->
            if (intensity.id == 0L) events.insert(intensity) else events.update(intensity)
        }
        newDetails.peaks.forEach { peak ->
            val oldPeak = oldDetails.peaks.firstOrNull { it.id == peak.id }
            // The stored intensity is kept while the peak's timestamp and its source intensity
            // event are unchanged; otherwise the latest intensity at the peak's time is taken.
            val oldSourceEvent = oldPeak?.let { oldPeak ->
                oldDetails.intensities
                    .filter { it.timestamp <= oldPeak.timestamp }
                    .maxWithOrNull(compareBy({ it.timestamp }, { it.id }))
            }
            // This database read sees the intensities written above, not the old snapshot.
            val targetSourceEvent = events.latestIntensity(newDetails.attack.id, peak.timestamp)
            // A new peak has no oldPeak, so the comparison is false and it takes the target value.
            // A peak at an unchanged time of 100, whose old and new source events compare equal,
            // keeps its stored value even when that value is null.
            val correctNullConflict =
                oldPeak?.timestamp == peak.timestamp &&
                    oldSourceEvent == targetSourceEvent
            val intensityAtSave = if (correctNullConflict) {
                oldPeak?.intensityAtTime
            } else {
                targetSourceEvent?.value
            }
            val storedPeak = peak.copy(intensityAtTime = intensityAtSave)
            if (storedPeak.id == 0L) events.insert(storedPeak) else events.update(storedPeak)
        }
        newDetails.oxygenSessions.forEach { session ->
            if (session.id == 0L) events.insert(session) else events.update(session)
        }
        newDetails.treatments.forEach { treatment ->
            if (treatment.id == 0L) events.insert(treatment) else events.update(treatment)
        }
        newDetails.painLocations.forEach { location ->
            if (location.id == 0L) events.insert(location) else events.update(location)
        }

        // The edit time is always later than the previous update, even if the clock lags: a clock
        // of 1000 with updatedAt 1500 gives 1501.
        val editTimestamp = maxOf(clock.millis(), currentSnapshot.details.attack.updatedAt + 1)
        val newSupplement = edited.supplement
        // An unchanged supplement, including null on both sides, is left alone. Removing an
        // existing supplement is refused, and any other change is saved with the edit time.
        when {
            newSupplement == currentSnapshot.supplement -> Unit
            newSupplement == null -> throw IllegalArgumentException(
                "Effacez les champs des compléments pour les vider.",
            )
            else -> database.followUp().save(newSupplement.copy(updatedAt = editTimestamp))
        }
        // The attack row is written last and carries the same edit time as the supplement.
        attacks.update(newDetails.attack.copy(updatedAt = editTimestamp))
    }

    /**
     * An unknown id is a no-op, and a running attack is rejected before deletion.
     */
    suspend fun deleteRecordedAttack(id: Long) = database.withTransaction {
        val attack = attacks.get(id) ?: return@withTransaction
        require(attack.endTimestamp != null) { "Une crise en cours ne peut pas être supprimée ici." }
        attacks.delete(id)
    }

    /**
     * Shared guard for event writes; the failure type tells a missing attack apart from a finished
     * one.
     */
    internal suspend fun requireActive(id: Long): Attack {
        val attack = attacks.get(id) ?: throw IllegalArgumentException("Unknown attack")
        check(attack.endTimestamp == null) { "Attack already completed" }
        return attack
    }

    // Never earlier than the attack's start or its last update.
    internal fun actionTime(attack: Attack, timestamp: Long): Long =
        maxOf(timestamp, attack.startTimestamp, attack.updatedAt)

    /**
     * This writes back the given snapshot with only updatedAt changed, so callers pass the attack
     * they read earlier in the same transaction.
     */
    internal suspend fun touch(attack: Attack, at: Long) {
        attacks.update(attack.copy(updatedAt = at))
    }
}

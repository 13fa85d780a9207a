/*
 * DAO for the child tables of an attack: peaks, intensities, oxygen sessions, treatments and pain
 * locations. Each table has insert, update and delete, and each insert returns the new row id. The
 * lookups are keyed by attackId. An oxygen session is opened by inserting it with a null end and
 * closed by closeOxygen. Opening a second session while one is open for the same attack makes the
 * trigger abort the insert.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.OxygenSession
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.TreatmentEvent

@Dao
interface EventDao {
    @Insert suspend fun insert(event: PeakEvent): Long
    @Update suspend fun update(value: PeakEvent)
    @Delete suspend fun delete(value: PeakEvent)

    @Insert suspend fun insert(event: IntensityEvent): Long
    @Update suspend fun update(value: IntensityEvent)
    @Delete suspend fun delete(value: IntensityEvent)
    /**
     * Returns the intensity in effect at time at, meaning the newest event at or before it. With
     * events at 100 and 300, at=250 gives the one at 100, and at=50 gives null.
     */
    @Query("SELECT * FROM intensity_events WHERE attackId = :attackId AND timestamp <= :at ORDER BY timestamp DESC LIMIT 1")
    suspend fun latestIntensity(attackId: Long, at: Long): IntensityEvent?

    @Insert suspend fun insert(session: OxygenSession): Long
    @Update suspend fun update(value: OxygenSession)
    @Delete suspend fun delete(value: OxygenSession)
    /**
     * A caller that opens a new session should check this, or call closeOxygen first, to avoid the
     * trigger abort.
     */
    @Query("SELECT * FROM oxygen_sessions WHERE attackId = :attackId AND endTimestamp IS NULL LIMIT 1")
    suspend fun activeOxygen(attackId: Long): OxygenSession?
    @Query("UPDATE oxygen_sessions SET endTimestamp = :at WHERE attackId = :attackId AND endTimestamp IS NULL")
    suspend fun closeOxygen(attackId: Long, at: Long)

    @Insert suspend fun insert(event: TreatmentEvent): Long
    @Update suspend fun update(value: TreatmentEvent)
    @Delete suspend fun delete(value: TreatmentEvent)
    /**
     * Matches rows whose type column holds the text 'IMIJECT', across the whole attack with no
     * time bound; returns null when there is none.
     */
    @Query("SELECT * FROM treatment_events WHERE attackId = :attackId AND type = 'IMIJECT' ORDER BY timestamp DESC LIMIT 1")
    suspend fun latestImiject(attackId: Long): TreatmentEvent?

    @Insert suspend fun insert(location: PainLocation): Long
    @Update suspend fun update(value: PainLocation)
    @Delete suspend fun delete(value: PainLocation)
    /**
     * Deletes all of the attack's pain locations in one statement; zero rows is not an error.
     */
    @Query("DELETE FROM pain_locations WHERE attackId = :attackId") suspend fun clearLocations(attackId: Long)
}

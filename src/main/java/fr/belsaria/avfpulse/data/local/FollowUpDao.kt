/*
 * DAO for data kept beside attacks: background pain episodes and their locations, menstrual
 * periods, attack supplements and preventive treatment starts, plus a merged history timeline.
 * Range queries use an overlap test in which a record with a null end counts as lasting until the
 * range's upper bound, so ongoing records show up. The save methods use REPLACE, so a primary-key
 * conflict deletes the old row and inserts the new one instead of failing.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BackgroundPainLocation
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart
import kotlinx.coroutines.flow.Flow

@Dao
interface FollowUpDao {
    @Insert suspend fun insert(value: BackgroundPainEpisode): Long
    @Update suspend fun update(value: BackgroundPainEpisode)
    @Query("SELECT * FROM background_pain_episodes WHERE id = :id") suspend fun background(id: Long): BackgroundPainEpisode?
    @Query("SELECT * FROM background_pain_episodes WHERE endTimestamp IS NULL LIMIT 1")
    suspend fun activeBackground(): BackgroundPainEpisode?
    @Query("SELECT * FROM background_pain_episodes WHERE endTimestamp IS NULL LIMIT 1")
    fun activeBackgroundDetails(): Flow<BackgroundPainDetails?>
    @Query("SELECT * FROM background_pain_episodes WHERE id = :id")
    fun backgroundDetails(id: Long): Flow<BackgroundPainDetails?>
    /**
     * An episode overlaps [from, until) when start < until and its end, or until if it is open, is
     * >= from. With from=1000 and until=2000, an open episode started at 500 is kept, and one from
     * 100 to 900 is dropped because 900 < 1000.
     */
    @Query("SELECT * FROM background_pain_episodes WHERE startTimestamp < :until AND COALESCE(endTimestamp, :until) >= :from ORDER BY startTimestamp DESC")
    fun backgroundHistory(from: Long, until: Long): Flow<List<BackgroundPainEpisode>>
    @Insert suspend fun insert(value: BackgroundPainLocation)
    /**
     * Sorted by sequence so locations come back in their stored order.
     */
    @Query("SELECT * FROM background_pain_locations WHERE episodeId = :id ORDER BY sequence") suspend fun locations(id: Long): List<BackgroundPainLocation>
    @Delete suspend fun delete(value: BackgroundPainLocation)

    /**
     * Returns the row id, which is the existing id when a row with that key is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun save(value: MenstrualPeriod): Long
    @Query("SELECT * FROM menstrual_periods ORDER BY startTimestamp DESC") fun periods(): Flow<List<MenstrualPeriod>>
    @Query("SELECT * FROM menstrual_periods ORDER BY startTimestamp DESC") suspend fun getPeriods(): List<MenstrualPeriod>
    @Query("DELETE FROM menstrual_periods WHERE id = :id") suspend fun deletePeriod(id: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun save(value: AttackSupplement)
    /**
     * Emits null until a supplement row with this attackId exists, and emits again after each
     * save.
     */
    @Query("SELECT * FROM attack_supplements WHERE attackId = :id") fun supplement(id: Long): Flow<AttackSupplement?>
    @Query("SELECT * FROM attack_supplements WHERE attackId = :id") suspend fun getSupplement(id: Long): AttackSupplement?

    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun save(value: PreventiveTreatmentStart): Long
    @Query("SELECT * FROM preventive_treatment_starts WHERE id = :id") suspend fun preventiveStart(id: Long): PreventiveTreatmentStart?
    @Query("SELECT * FROM preventive_treatment_starts ORDER BY timestamp DESC") fun preventiveStarts(): Flow<List<PreventiveTreatmentStart>>
    /**
     * Same overlap test as backgroundHistory, with endedAt as the end and last as the upper bound.
     * Results are in ascending order, while the Flow variant above is descending.
     */
    @Query("SELECT * FROM preventive_treatment_starts WHERE timestamp < :last AND COALESCE(endedAt, :last) >= :first ORDER BY timestamp") suspend fun preventiveStarts(first: Long, last: Long): List<PreventiveTreatmentStart>
    @Query("DELETE FROM preventive_treatment_starts WHERE id = :id") suspend fun deletePreventiveStart(id: Long)

    /**
     * Merges three tables with UNION ALL; the result column names come from the aliases in the
     * first SELECT. Only completed attacks appear, stamped at their end time with maxIntensity as
     * detail. Background episodes appear at their start with painLevel, and periods at their start
     * with a null detail. ORDER BY sorts the whole union.
     */
    @Transaction
    @Query("""
      SELECT endTimestamp AS timestamp, 'ATTACK' AS type, id AS sourceId, maxIntensity AS detail
      FROM attacks WHERE endTimestamp IS NOT NULL AND startTimestamp < :until AND endTimestamp >= :from
      UNION ALL
      SELECT startTimestamp, 'BACKGROUND', id, painLevel FROM background_pain_episodes
      WHERE startTimestamp < :until AND COALESCE(endTimestamp, :until) >= :from
      UNION ALL
      SELECT startTimestamp, 'PERIOD', id, NULL FROM menstrual_periods WHERE startTimestamp < :until AND COALESCE(endTimestamp, :until) >= :from
      ORDER BY timestamp DESC
    """)
    /**
     * Room maps rows onto HistoryEntry by those aliases and re-emits when attacks,
     * background_pain_episodes or menstrual_periods change.
     */
    fun history(from: Long, until: Long): Flow<List<HistoryEntry>>
}

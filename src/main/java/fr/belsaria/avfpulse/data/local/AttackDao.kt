/*
 * Room DAO for the attacks table: it writes rows and reads the active attack, the latest completed
 * attack, summaries in a time range and attacks with all their child events. An attack counts as
 * active while its endTimestamp is null. Flow methods emit again whenever the tables they read
 * change. The @Transaction reads load an attack and its child lists in one transaction.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import fr.belsaria.avfpulse.data.model.Attack
import kotlinx.coroutines.flow.Flow

@Dao
interface AttackDao {
    @Insert suspend fun insert(attack: Attack): Long
    @Update suspend fun update(attack: Attack)
    @Query("DELETE FROM attacks WHERE id = :id") suspend fun delete(id: Long)
    @Query("SELECT * FROM attacks WHERE id = :id") suspend fun get(id: Long): Attack?
    @Query("SELECT * FROM attacks WHERE endTimestamp IS NULL LIMIT 1") fun observeActive(): Flow<Attack?>
    @Query("SELECT * FROM attacks WHERE endTimestamp IS NULL LIMIT 1") suspend fun getActive(): Attack?
    @Query("SELECT * FROM attacks WHERE endTimestamp IS NOT NULL ORDER BY endTimestamp DESC LIMIT 1")
    fun observeLastCompleted(): Flow<Attack?>
    /**
     * The range is half-open on startTimestamp: with fromInclusive=1000 and toExclusive=2000, an
     * attack starting at 1000 is kept and one starting at 2000 is not. Open attacks are never
     * returned. Room maps columns onto AttackSummary by name.
     */
    @Query("SELECT * FROM attacks WHERE endTimestamp IS NOT NULL AND startTimestamp >= :fromInclusive AND startTimestamp < :toExclusive ORDER BY startTimestamp ASC")
    fun observeSummaries(fromInclusive: Long, toExclusive: Long): Flow<List<AttackSummary>>
    @Transaction @Query("SELECT * FROM attacks WHERE endTimestamp IS NULL LIMIT 1")
    fun observeActiveDetails(): Flow<AttackDetails?>
    @Transaction @Query("SELECT * FROM attacks WHERE id = :id")
    suspend fun details(id: Long): AttackDetails?

    @Transaction @Query("SELECT * FROM attacks WHERE id = :id")
    fun observeDetails(id: Long): Flow<AttackDetails?>
}

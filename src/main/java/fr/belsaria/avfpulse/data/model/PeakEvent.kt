/*
 * Holds one peak moment of an attack as a Room row; rows are removed with their parent attack, and
 * construction throws IllegalArgumentException on invalid values.
 */
package fr.belsaria.avfpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique attackId and timestamp index allows at most one peak per attack at a given instant.
 */
@Entity(
    tableName = "peak_events",
    foreignKeys = [ForeignKey(Attack::class, ["id"], ["attackId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("attackId"), Index("timestamp"), Index("attackId", "timestamp", unique = true)],
)
data class PeakEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val attackId: Long, val timestamp: Long, val intensityAtTime: Int? = null,
    @ColumnInfo(defaultValue = "NULL") val pressDurationMs: Long? = null,
) {
    init {
        require(timestamp >= 0)
        require(pressDurationMs == null || pressDurationMs >= 0)
        require(intensityAtTime == null || intensityAtTime in 0..10)
    }
}

/*
 * Stores a treatment given during an attack and is deleted with its attack; displayName picks the
 * shown label from the type and the recorded name.
 */
package fr.belsaria.avfpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "treatment_events",
    foreignKeys = [ForeignKey(Attack::class, ["id"], ["attackId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("attackId"), Index("timestamp")],
)
data class TreatmentEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val attackId: Long, val timestamp: Long, val treatmentType: String = IMIJECT,
    @ColumnInfo(defaultValue = "NULL") val optionalNote: String? = null,
    @ColumnInfo(defaultValue = "NULL") val recordedName: String? = null,
) { init { require(timestamp >= 0 && treatmentType.isNotBlank()) }
    /**
     * IMIJECT rows show the normalized recorded name, falling back to the default; custom types
     * show the recorded name or a generic label; any other type shows the type string itself.
     */
    val displayName
        get() = when {
            treatmentType == IMIJECT -> normalizeCrisisTreatmentName(recordedName.orEmpty())
            isCustomTreatmentType(treatmentType) -> recordedName?.takeIf { it.isNotBlank() } ?: "Traitement personnalisé"
            else -> treatmentType
        }
    companion object { const val IMIJECT = "IMIJECT" }
}

/*
 * Stores when a named preventive treatment began; the unique index on startDate and name rejects a
 * second row with the same date and name.
 */
package fr.belsaria.avfpulse.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "preventive_treatment_starts",
    indices = [
        Index(value = ["startDate", "name"], unique = true),
    ],
)
data class PreventiveTreatmentStart(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val startDate: Long,
    val name: String,
    val createdAt: Long,
)

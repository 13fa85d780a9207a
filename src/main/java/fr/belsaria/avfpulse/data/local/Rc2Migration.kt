/*
 * Upgrades the schema from version 2 to 3. It adds columns for peak press duration and a recorded
 * treatment name, and creates a table of preventive treatment start dates indexed by date.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing rows get NULL in the added columns, which carry no NOT NULL constraint.
        db.execSQL("ALTER TABLE peak_events ADD COLUMN pressDurationMs INTEGER")
        db.execSQL("ALTER TABLE treatment_events ADD COLUMN recordedName TEXT")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS preventive_treatment_starts (\n" +
                "            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, startDate INTEGER NOT NULL,\n" +
                "            name TEXT NOT NULL, createdAt INTEGER NOT NULL)",
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS index_preventive_treatment_starts_startDate " +
                "ON preventive_treatment_starts(startDate)",
        )
    }
}

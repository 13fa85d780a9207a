/*
 * Upgrades the database from schema 1 to 2. It adds a table of attack supplements keyed by attack
 * id, background pain episodes with their body locations, and menstrual periods, then installs the
 * guards on background episodes. Supplement and location rows are deleted by cascade when their
 * parent attack or episode row is deleted.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // attackId is both the primary key and the foreign key, so each attack has at most one
        // supplement row.
        db.execSQL("CREATE TABLE IF NOT EXISTS attack_supplements (\n            attackId INTEGER NOT NULL PRIMARY KEY, contexts TEXT NOT NULL, before TEXT NOT NULL,\n            after TEXT NOT NULL, contextObservation TEXT NOT NULL, observation TEXT NOT NULL,\n            updatedAt INTEGER NOT NULL,\n            FOREIGN KEY(attackId) REFERENCES attacks(id) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE TABLE IF NOT EXISTS background_pain_episodes (\n            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, startTimestamp INTEGER NOT NULL,\n            endTimestamp INTEGER, intensity INTEGER, notes TEXT NOT NULL,\n            createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_background_pain_episodes_startTimestamp ON background_pain_episodes(startTimestamp)")
        // The composite key lets each zone and side pair appear only once per episode.
        db.execSQL("CREATE TABLE IF NOT EXISTS background_pain_locations (\n            episodeId INTEGER NOT NULL, zone TEXT NOT NULL, side TEXT NOT NULL,\n            PRIMARY KEY(episodeId, zone, side),\n            FOREIGN KEY(episodeId) REFERENCES background_pain_episodes(id) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE TABLE IF NOT EXISTS menstrual_periods (\n            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, startDate INTEGER NOT NULL,\n            endDate INTEGER, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_menstrual_periods_startDate ON menstrual_periods(startDate)")
        // This runs last because the triggers reference background_pain_episodes, which must
        // already exist.
        createBackgroundGuards(db)
    }
}

// Triggers that allow at most one open (endTimestamp IS NULL) background pain episode.
fun createBackgroundGuards(db: SupportSQLiteDatabase) {
    // One trigger is made per action, and the lowercased suffix gives them distinct names such as
    // one_active_background_insert.
    listOf("INSERT", "UPDATE").forEach { action ->
        val suffix = action.lowercase()
        // The id check excludes the row being written. For example, while episode 4 is open,
        // another open row aborts, but updating episode 4 itself still passes. IF NOT EXISTS lets
        // this run again without error.
        db.execSQL("\n        CREATE TRIGGER IF NOT EXISTS one_active_background_$suffix\n        BEFORE $action ON background_pain_episodes\n        WHEN NEW.endTimestamp IS NULL AND EXISTS(\n            SELECT 1 FROM background_pain_episodes WHERE endTimestamp IS NULL AND id != NEW.id)\n        BEGIN SELECT RAISE(ABORT, 'Only one active background episode'); END\n    ".trimIndent())
    }
}

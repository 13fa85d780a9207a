/*
 * Declares the Room database with twelve entity tables and four DAOs. It builds the database with
 * migrations from version 1 to 2 and from 2 to 3. It also installs a callback that creates SQLite
 * triggers when the database file is first created. The triggers check each insert and update in
 * SQL. They allow at most one attack, and at most one oxygen session per attack, with a null
 * endTimestamp. The LIMIT 1 queries for the active attack and the active oxygen session rely on
 * this.
 */
package fr.belsaria.avfpulse.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BackgroundPainLocation
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.OxygenSession
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.report.GeneratedReport
import fr.belsaria.avfpulse.report.ReportDao

@Database(
    entities = [Attack::class, PeakEvent::class, IntensityEvent::class, OxygenSession::class, TreatmentEvent::class, PainLocation::class, GeneratedReport::class, AttackSupplement::class, MenstrualPeriod::class, PreventiveTreatmentStart::class, BackgroundPainEpisode::class, BackgroundPainLocation::class],
    version = 3, exportSchema = true,
)
abstract class AvfDatabase : RoomDatabase() {
    abstract fun attacks(): AttackDao
    abstract fun events(): EventDao
    abstract fun reports(): ReportDao
    abstract fun followUp(): FollowUpDao

    companion object {
        /**
         * The application context is used so the database never holds on to a shorter-lived
         * context; name defaults to "avf-pulse.db" when the caller passes none.
         */
        fun build(context: Context, name: String = "avf-pulse.db"): AvfDatabase =
            Room.databaseBuilder(context.applicationContext, AvfDatabase::class.java, name)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .addCallback(IntegrityCallback)
                .build()

        // Triggers that allow only one active attack, and one active oxygen session per attack.
        val IntegrityCallback: RoomDatabase.Callback = object : RoomDatabase.Callback() {
            // Room calls onCreate only when it first creates the database file, not on later opens
            // or migrations.
            override fun onCreate(db: SupportSQLiteDatabase) {
                createBackgroundGuards(db)
                // Each pass creates two triggers, so four in all: one_active_attack_insert/update
                // and one_active_oxygen_insert/update.
                listOf("INSERT", "UPDATE").forEach { operation ->
                    val lower = operation.lowercase()
                    // BEFORE triggers reject the write before it happens. The id != NEW.id test
                    // lets the already-open row be updated. With attack 5 open, saving 5 again
                    // with a null end passes, but inserting attack 6 with a null end aborts.
                    // Attack 5 must be closed first.
                    db.execSQL(
                        """
                        CREATE TRIGGER one_active_attack_$lower
                        BEFORE $operation ON attacks
                        WHEN NEW.endTimestamp IS NULL AND EXISTS(
                            SELECT 1 FROM attacks WHERE endTimestamp IS NULL AND id != NEW.id)
                        BEGIN SELECT RAISE(ABORT, 'Only one active attack'); END
                    """.trimIndent()
                    )
                    // The check is scoped to NEW.attackId, so open sessions of different attacks
                    // never conflict. RAISE(ABORT) cancels the statement, and the calling DAO
                    // method throws.
                    db.execSQL(
                        """
                        CREATE TRIGGER one_active_oxygen_$lower
                        BEFORE $operation ON oxygen_sessions
                        WHEN NEW.endTimestamp IS NULL AND EXISTS(
                            SELECT 1 FROM oxygen_sessions WHERE endTimestamp IS NULL
                              AND attackId = NEW.attackId AND id != NEW.id)
                        BEGIN SELECT RAISE(ABORT, 'Only one active oxygen session per attack'); END
                    """.trimIndent()
                    )
                }
            }
        }
    }
}

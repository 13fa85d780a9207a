/*
 * Exercises the data layer directly, without screens, by building AppContainer on a named database
 * file with testPreferences and calling its repositories. Each test gives its own file name, so
 * the rows it writes sit in a file of its own. The tests check four things: the constraints of a
 * freshly created schema, the upgrade of a version 1 file built by hand, the whole recording path
 * of one attack, and the validation rules of follow-up records and custom treatments. A last test
 * computes report statistics from a snapshot. Repository methods are suspending, so each test body
 * runs in runBlocking, and each assertThrows lambda opens a nested runBlocking because its lambda
 * cannot suspend.
 */
package fr.belsaria.avfpulse.data

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import fr.belsaria.avfpulse.AppContainer
import fr.belsaria.avfpulse.testPreferences
import fr.belsaria.avfpulse.data.local.AvfDatabase
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.ContextTag
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data.repository.ImijectResult
import fr.belsaria.avfpulse.report.ReportPeriod
import fr.belsaria.avfpulse.report.ReportStatistics
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Epoch day taken once when the test instance is built; every period and preventive date below
     * is an offset from it, so today - 10 is ten calendar days back.
     */
    private val today = LocalDate.now().toEpochDay()

    /**
     * Raw SQL on the writable database bypasses the DAOs, so only constraints declared in the
     * schema itself can reject these rows.
     */
    @Test
    fun newDatabaseIsVersionThreeWithItsGuards() {
        // Asking for writableDatabase opens the file, and that is when the schema is created at
        // its current version.
        val db = AvfDatabase.build(context, "guards.db").openHelper.writableDatabase
        assertEquals(3, db.version)
        // Neither attack row sets endTimestamp, so the rejected second insert shows the schema
        // allows at most one attack without an end, even with a different start.
        db.execSQL("INSERT INTO attacks (startTimestamp, createdAt, updatedAt) VALUES (1, 1, 1)")
        assertThrows(SQLiteConstraintException::class.java) {
            db.execSQL("INSERT INTO attacks (startTimestamp, createdAt, updatedAt) VALUES (2, 2, 2)")
        }
        // The same rule is checked for oxygen sessions within one attack: a second session of
        // attack 1 with no end is refused.
        db.execSQL("INSERT INTO oxygen_sessions (attackId, startTimestamp) VALUES (1, 1)")
        assertThrows(SQLiteConstraintException::class.java) {
            db.execSQL("INSERT INTO oxygen_sessions (attackId, startTimestamp) VALUES (1, 2)")
        }
        // Background pain episodes keep the same rule: a second episode without an end is refused.
        db.execSQL("INSERT INTO background_pain_episodes (startTimestamp, notes, createdAt, updatedAt) VALUES (1, '', 1, 1)")
        assertThrows(SQLiteConstraintException::class.java) {
            db.execSQL("INSERT INTO background_pain_episodes (startTimestamp, notes, createdAt, updatedAt) VALUES (2, '', 2, 2)")
        }
    }

    /**
     * Builds a version 1 file with plain SQLiteDatabase and checks that opening it through
     * AppContainer upgrades it and keeps its rows.
     */
    @Test
    fun versionOneFileUpgradesWithItsRows() = runBlocking {
        // The databases directory may not exist yet, and openOrCreateDatabase needs it, hence the
        // mkdirs.
        val file = context.getDatabasePath("old.db").also { it.parentFile!!.mkdirs() }
        // These statements lay out the version 1 tables and indices, then insert attack 7 with one
        // peak, one treatment and one pain location, all pointing at it.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            listOf(
                "CREATE TABLE attacks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, startTimestamp INTEGER NOT NULL, endTimestamp INTEGER, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, overallIntensity INTEGER, side TEXT, postAttackFeeling TEXT, treatmentEffectiveness TEXT, notes TEXT)",
                "CREATE INDEX index_attacks_startTimestamp ON attacks (startTimestamp)",
                "CREATE TABLE peak_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, attackId INTEGER NOT NULL, timestamp INTEGER NOT NULL, intensityAtTime INTEGER, FOREIGN KEY(attackId) REFERENCES attacks(id) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX index_peak_events_attackId ON peak_events (attackId)",
                "CREATE TABLE intensity_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, attackId INTEGER NOT NULL, timestamp INTEGER NOT NULL, value INTEGER NOT NULL, FOREIGN KEY(attackId) REFERENCES attacks(id) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX index_intensity_events_attackId ON intensity_events (attackId)",
                "CREATE TABLE oxygen_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, attackId INTEGER NOT NULL, startTimestamp INTEGER NOT NULL, endTimestamp INTEGER, flowRateLpm REAL, FOREIGN KEY(attackId) REFERENCES attacks(id) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX index_oxygen_sessions_attackId ON oxygen_sessions (attackId)",
                "CREATE TABLE treatment_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, attackId INTEGER NOT NULL, timestamp INTEGER NOT NULL, treatmentType TEXT NOT NULL, optionalNote TEXT, FOREIGN KEY(attackId) REFERENCES attacks(id) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX index_treatment_events_attackId ON treatment_events (attackId)",
                "CREATE TABLE pain_locations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, attackId INTEGER NOT NULL, zone TEXT NOT NULL, side TEXT, FOREIGN KEY(attackId) REFERENCES attacks(id) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX index_pain_locations_attackId ON pain_locations (attackId)",
                "INSERT INTO attacks VALUES (7, 1000, 5000, 1000, 5000, NULL, NULL, NULL, NULL, 'ancienne')",
                "INSERT INTO peak_events VALUES (1, 7, 2000, 6)",
                "INSERT INTO treatment_events VALUES (1, 7, 3000, 'IMIJECT', NULL)",
                "INSERT INTO pain_locations VALUES (1, 7, 'EYE', 'LEFT')",
            ).forEach(old::execSQL)
            // Stamping the file as version 1 makes the next open run the upgrade from version 1 to
            // the current version 3.
            old.version = 1
        }
        // The container opens old.db, which triggers the upgrade before getDetails can read
        // anything.
        val container = AppContainer(context, "old.db", testPreferences(context))
        val details = container.attacks.getDetails(7)!!
        assertEquals("ancienne", details.attack.notes)
        assertEquals(6, details.peaks.single().intensityAtTime)
        // pressDurationMs has no version 1 column, so the upgraded peak must carry null there
        // while keeping its intensity of 6.
        assertNull(details.peaks.single().pressDurationMs)
        // The stored type text IMIJECT is expected to come back with the display name Imiject.
        assertEquals("Imiject", details.treatments.single().displayName)
        assertEquals(PainZone.EYE to PainSide.LEFT, details.painLocations.single().let { it.zone to it.side })
        // On the upgraded file, starting background pain while an episode is open returns that
        // episode: the call at 20_000 gives back the one begun at 10_000.
        val episode = container.followUp.startBackground(10_000)
        assertEquals(episode, container.followUp.startBackground(20_000))
    }

    /**
     * Follows one attack from start to end and checks that each kind of event survives, including
     * the rules that refuse bad input.
     */
    @Test
    fun attackFromStartToEndKeepsEveryRecord() = runBlocking {
        val container = AppContainer(context, "attack.db", testPreferences(context))
        val repository = container.attacks
        // The extra spaces are expected to disappear: the treatment list later shows "Sumatriptan
        // 6 mg", trimmed, with the inner run of spaces reduced to one.
        container.preferences.setCrisisTreatmentName("  Sumatriptan   6 mg ")
        val custom = container.preferences.addCustomTreatment("Oxygène portable")
        // A second startAttack while one is open returns the same attack rather than opening
        // another.
        val attack = repository.startAttack(1_000)
        assertEquals(attack, repository.startAttack(2_000))
        // The intensity list later reads [3, 8]: the 3 is the value stored when the attack starts,
        // and the 8 is this call.
        repository.recordIntensity(attack.id, 8, 2_000)
        // 11 is outside the accepted range and throws, so nothing is stored for it.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.recordIntensity(attack.id, 11, 2_500) } }
        // The peak carries no intensity of its own; it is expected to take the current one, 8,
        // next to its 700 ms press.
        repository.addPeak(attack.id, 3_000, pressDurationMs = 700)
        repository.startOxygen(attack.id, 4_000)
        // Only the first Imiject of an attack is Recorded; the call at 5_500 returns Ignored and
        // adds no event.
        assertEquals(ImijectResult.Recorded::class, repository.recordImiject(attack.id, 5_000)::class)
        assertEquals(ImijectResult.Ignored, repository.recordImiject(attack.id, 5_500))
        repository.recordCustomTreatment(attack.id, custom.id, 6_000)
        repository.togglePainLocation(attack.id, PainZone.TEMPLE, PainSide.RIGHT, 6_500)
        // Ending the attack at 9_000 is expected to close the oxygen session left open at 4_000
        // with that same timestamp.
        repository.endAttack(attack.id, 9_000)

        val details = repository.getDetails(attack.id)!!
        assertEquals(9_000L, details.attack.endTimestamp)
        assertEquals(listOf(3, 8), details.intensities.map { it.value })
        assertEquals(8 to 700L, details.peaks.single().let { it.intensityAtTime to it.pressDurationMs })
        assertEquals(9_000L, details.oxygenSessions.single().endTimestamp)
        // Sorted by time, the Imiject event at 5_000 comes first, and it is shown under the
        // configured crisis treatment name, not as Imiject.
        assertEquals(listOf("Sumatriptan 6 mg", "Oxygène portable"), details.treatments.sortedBy { it.timestamp }.map { it.displayName })
        assertTrue(details.treatments.any { it.treatmentType == custom.eventType && it.treatmentType != TreatmentEvent.IMIJECT })
        assertEquals(PainZone.TEMPLE, details.painLocations.single().zone)
        // Once the attack has an end, adding a peak throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { repository.addPeak(attack.id, 10_000) } }

        // updatedAt is passed as 0; the check reads back only the context set.
        container.followUp.saveSupplement(AttackSupplement(attack.id, contexts = setOf(ContextTag.HEAT), observation = "chaud", updatedAt = 0))
        assertEquals(setOf(ContextTag.HEAT), container.followUp.getSupplement(attack.id)!!.contexts)
    }

    /**
     * Checks the validation rules of menstrual periods, preventive treatment starts and custom
     * treatment names.
     */
    @Test
    fun periodsPreventiveStartsAndCustomTreatmentsKeepTheirRules() = runBlocking {
        val container = AppContainer(context, "follow.db", testPreferences(context))
        val followUp = container.followUp
        // The first period covers today - 10 to today - 8.
        val first = followUp.savePeriod(start = today - 10, end = today - 8)
        // A period starting on today - 8 shares that one day with the first, so end days count as
        // inside a period.
        assertEquals("Cette période chevauche une période déjà renseignée. Modifiez celle-ci.",
            assertThrows(IllegalArgumentException::class.java) { runBlocking { followUp.savePeriod(start = today - 8, end = null) } }.message)
        // A period may not start in the future.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { followUp.savePeriod(start = today + 1, end = null) } }
        // Passing the id edits the first period in place, so the list still holds one entry, now
        // today - 12 to today - 9.
        followUp.savePeriod(id = first, start = today - 12, end = today - 9)
        assertEquals(listOf(today - 12 to today - 9), followUp.periods.first().map { it.startDate to it.endDate })

        // Saving under the existing id replaces both date and name; the list then holds one start,
        // whose name shows no surrounding or doubled spaces.
        val start = followUp.savePreventiveStart(date = today - 3, name = "  Vérapamil   240 ")
        followUp.savePreventiveStart(id = start, date = today - 2, name = "Vérapamil 240")
        assertEquals(listOf(today - 2 to "Vérapamil 240"), followUp.preventiveStarts.first().map { it.startDate to it.name })
        // A preventive start may not be dated in the future.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { followUp.savePreventiveStart(date = today + 1, name = "Futur") } }

        val preferences = container.preferences
        val lithium = preferences.addCustomTreatment("Lithium")
        // Name comparison ignores case: "lithium" collides with "Lithium".
        assertThrows(IllegalArgumentException::class.java) { runBlocking { preferences.addCustomTreatment("lithium") } }
        preferences.renameCustomTreatment(lithium.id, "Lithium 400")
        assertEquals(listOf("Lithium 400"), preferences.preferences.first().customTreatments.map { it.name })
        preferences.deleteCustomTreatment(lithium.id)
        assertTrue(preferences.preferences.first().customTreatments.isEmpty())
    }

    /**
     * Records two 20-minute attacks one day apart inside a 7-day period and checks the counts and
     * distributions that ReportStatistics derives.
     */
    @Test
    fun reportStatisticsCountThePeriodAttacks() = runBlocking {
        val container = AppContainer(context, "report.db", testPreferences(context))
        val period = ReportPeriod.recent(7)
        // One hour (3_600_000 ms) after the period start; attack index i starts i days (86_400_000
        // ms) later.
        val base = period.from + 3_600_000
        repeat(2) { index ->
            val attack = container.attacks.startAttack(base + index * 86_400_000L)
            // Intensities 6 and 7 are set one minute in, so the peak added at two minutes takes
            // them as its intensity.
            container.attacks.recordIntensity(attack.id, 6 + index, base + index * 86_400_000L + 60_000)
            container.attacks.addPeak(attack.id, base + index * 86_400_000L + 120_000)
            // Each attack ends 20 × 60_000 = 1_200_000 ms after its start.
            container.attacks.endAttack(attack.id, base + index * 86_400_000L + 20 * 60_000)
        }
        val data = ReportStatistics.calculate(period, container.reports.snapshot(period), container.preferences.preferences.first())
        assertEquals(2, data.count)
        assertEquals(2, data.daysWithAttack)
        assertEquals(2, data.peakCount)
        // Peak intensities are 6 and 7, giving min 6.0 and max 7.0.
        assertEquals(listOf(6.0, 7.0), data.peakIntensity.let { listOf(it.min, it.max) })
        // Both durations are 1_200_000 ms, so the mean is 1_200_000.0.
        assertEquals(20.0 * 60_000, data.durations.mean)
        // 20 minutes falls in the "15 à <30 min" bin, which therefore counts both attacks.
        assertEquals(2, data.durationBins.single { it.label == "15 à <30 min" }.count)
    }
}

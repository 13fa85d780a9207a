/*
 * Defines, opens and checks the SQLite schema behind the app's Room database, and hands out its
 * data access objects. Room calls createOpenDelegate when the database is opened. On a fresh file
 * it runs createAllTables. On every open, onOpen turns on foreign keys and starts change tracking.
 * onValidateSchema compares each of the eleven tables with what is actually on disk.
 * createInvalidationTracker and clearAllTables name the same eleven tables. The four DAO accessors
 * at the bottom each build their object once, on first use, and pass this database into it.
 */
package fr.belsaria.avfpulse.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import fr.belsaria.avfpulse.report.ReportDao
import fr.belsaria.avfpulse.report.ReportDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete subclass of AvfDatabase that fills in the Room hooks. All schema text, validation data
 * and table lists in this class describe the same eleven tables, so adding, renaming or changing a
 * column means editing the CREATE statement, the matching TableInfo entries and, for a new table,
 * both table-name lists further down.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier")
internal class AvfDatabase_Impl : AvfDatabase() {
  /**
   * Each DAO field uses Kotlin's lazy, which is synchronized by default. The implementation object
   * is therefore built only on the first call to its accessor, then reused for the life of this
   * database instance. Every DAO receives this database as its constructor argument, so they all
   * share one connection pool and one invalidation tracker.
   */
  private val _reportDao: Lazy<ReportDao> = lazy {
    ReportDao_Impl(this)
  }

  private val _followUpDao: Lazy<FollowUpDao> = lazy {
    FollowUpDao_Impl(this)
  }

  private val _attackDao: Lazy<AttackDao> = lazy {
    AttackDao_Impl(this)
  }

  private val _eventDao: Lazy<EventDao> = lazy {
    EventDao_Impl(this)
  }

  /**
   * Room asks for this delegate while opening the database. It creates the tables, runs the open
   * hooks and validates the schema against the expectations written out below.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version, 3. The first hash must be the same string that
    // createAllTables writes into room_master_table. If the two drift apart, the stored hash no
    // longer matches what this delegate expects.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "e0d1b7e5ea2e393ef6c4277e80ec9079", "5dd375be06c9b2e94ed3c09419f30579") {
      // Runs only when the database file has no schema yet. Every statement uses IF NOT EXISTS, so
      // re-running it over existing tables leaves them untouched rather than failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Parent table for most of the schema. AUTOINCREMENT means SQLite never reuses an id, even
        // after the row with the highest id is deleted. Only the timestamps and the id are NOT
        // NULL; every descriptive column may stay null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attacks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `overallIntensity` INTEGER, `side` TEXT, `postAttackFeeling` TEXT, `treatmentEffectiveness` TEXT, `notes` TEXT)")
        // Non-unique ascending index on startTimestamp. onValidateSchema expects this exact index
        // name and column, so renaming it here alone makes validation fail.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_attacks_startTimestamp` ON `attacks` (`startTimestamp`)")
        // Each peak event belongs to one attack through attackId. ON DELETE CASCADE removes the
        // attack's peak events when the attack row is deleted, but only while foreign keys are
        // enabled, which onOpen does on every connection.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `peak_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attackId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `intensityAtTime` INTEGER, `pressDurationMs` INTEGER, FOREIGN KEY(`attackId`) REFERENCES `attacks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Index on the foreign-key column. The same pattern, a child table plus an attackId index,
        // repeats for intensity_events, oxygen_sessions, treatment_events and pain_locations.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_peak_events_attackId` ON `peak_events` (`attackId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `intensity_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attackId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `value` INTEGER NOT NULL, FOREIGN KEY(`attackId`) REFERENCES `attacks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_intensity_events_attackId` ON `intensity_events` (`attackId`)")
        // flowRateLpm is the one REAL column in the schema. Its TableInfo entry at 198 must keep
        // the type REAL to validate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `oxygen_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attackId` INTEGER NOT NULL, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER, `flowRateLpm` REAL, FOREIGN KEY(`attackId`) REFERENCES `attacks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_oxygen_sessions_attackId` ON `oxygen_sessions` (`attackId`)")
        // treatmentType is required, while optionalNote and recordedName may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `treatment_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attackId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `treatmentType` TEXT NOT NULL, `optionalNote` TEXT, `recordedName` TEXT, FOREIGN KEY(`attackId`) REFERENCES `attacks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_treatment_events_attackId` ON `treatment_events` (`attackId`)")
        // pain_locations.side is nullable here, unlike background_pain_locations.side further
        // down, which is NOT NULL and part of that table's key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pain_locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attackId` INTEGER NOT NULL, `zone` TEXT NOT NULL, `side` TEXT, FOREIGN KEY(`attackId`) REFERENCES `attacks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pain_locations_attackId` ON `pain_locations` (`attackId`)")
        // attackId is both the primary key and the foreign key, so each attack can have at most
        // one supplement row. A second insert for the same attackId conflicts with the existing
        // row. Every text column is NOT NULL, so callers must store an empty value rather than
        // null. No separate index is created, and the validator's index set for this table is
        // empty to match.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attack_supplements` (`attackId` INTEGER NOT NULL, `contexts` TEXT NOT NULL, `before` TEXT NOT NULL, `after` TEXT NOT NULL, `contextObservation` TEXT NOT NULL, `observation` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`attackId`), FOREIGN KEY(`attackId`) REFERENCES `attacks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Stands alone, with no foreign key to attacks. Unlike attacks.notes, its notes column is
        // NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `background_pain_episodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER, `intensity` INTEGER, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_background_pain_episodes_startTimestamp` ON `background_pain_episodes` (`startTimestamp`)")
        // The composite key means one row per (episodeId, zone, side) triple. For example,
        // inserting episode 5 with zone Z and side S twice conflicts on the second insert, while
        // the same zone with a different side is a separate row. Deleting an episode cascades to
        // its locations.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `background_pain_locations` (`episodeId` INTEGER NOT NULL, `zone` TEXT NOT NULL, `side` TEXT NOT NULL, PRIMARY KEY(`episodeId`, `zone`, `side`), FOREIGN KEY(`episodeId`) REFERENCES `background_pain_episodes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // endDate is nullable while startDate is required and indexed. The table has no link to
        // other tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `menstrual_periods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_menstrual_periods_startDate` ON `menstrual_periods` (`startDate`)")
        // Carries createdAt but no updatedAt, so the validator for this table lists exactly four
        // columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `preventive_treatment_starts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startDate` INTEGER NOT NULL, `name` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_preventive_treatment_starts_startDate` ON `preventive_treatment_starts` (`startDate`)")
        // Bookkeeping table holding the schema identity hash. It is not included in dropAllTables,
        // clearAllTables or the invalidation tracker list.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row for the fixed id, so rerunning the statement
        // overwrites the hash instead of adding a row. The string must equal the first hash passed
        // to RoomOpenDelegate above.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0d1b7e5ea2e393ef6c4277e80ec9079')")
      }

      // Drops the eleven data tables, with IF EXISTS so a partly built schema does not make the
      // drop fail. room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `attacks`")
        connection.execSQL("DROP TABLE IF EXISTS `peak_events`")
        connection.execSQL("DROP TABLE IF EXISTS `intensity_events`")
        connection.execSQL("DROP TABLE IF EXISTS `oxygen_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `treatment_events`")
        connection.execSQL("DROP TABLE IF EXISTS `pain_locations`")
        connection.execSQL("DROP TABLE IF EXISTS `attack_supplements`")
        connection.execSQL("DROP TABLE IF EXISTS `background_pain_episodes`")
        connection.execSQL("DROP TABLE IF EXISTS `background_pain_locations`")
        connection.execSQL("DROP TABLE IF EXISTS `menstrual_periods`")
        connection.execSQL("DROP TABLE IF EXISTS `preventive_treatment_starts`")
      }

      // Intentionally empty. Nothing beyond createAllTables runs when the database is first
      // created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs each time a connection opens the database, after creation or migration has finished.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Registers change tracking on this connection for the tables named in
        // createInvalidationTracker, so queries observing those tables can be told when writes
        // happen.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and removes FTS sync triggers. No FTS shadow tables are
      // registered in createInvalidationTracker.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Empty. No extra work runs after migrations complete.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the real one from the connection, and
      // compares them in a fixed order. It returns on the first mismatch, so if both attacks and
      // menstrual_periods differ, only attacks is reported. Success is returned only after all
      // eleven tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each TableInfo.Column takes the name, the declared type, whether it is NOT NULL, its
        // position in the primary key (0 means not part of it), a default value, and where the
        // definition came from. The default is null everywhere because no CREATE statement
        // declares a DEFAULT.
        val _columnsAttacks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Primary key position 1 marks id as the only key column. A table created without id as
        // its primary key would not validate.
        _columnsAttacks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("endTimestamp", TableInfo.Column("endTimestamp", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("overallIntensity", TableInfo.Column("overallIntensity", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("side", TableInfo.Column("side", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("postAttackFeeling", TableInfo.Column("postAttackFeeling", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("treatmentEffectiveness",
            TableInfo.Column("treatmentEffectiveness", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttacks.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // attacks has no outgoing foreign keys, so an empty set is expected. A stray foreign key
        // on the real table would make the comparison fail.
        val _foreignKeysAttacks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAttacks: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are the name, uniqueness (false here), the column list and the sort
        // order per column.
        _indicesAttacks.add(TableInfo.Index("index_attacks_startTimestamp", false,
            listOf("startTimestamp"), listOf("ASC")))
        val _infoAttacks: TableInfo = TableInfo("attacks", _columnsAttacks, _foreignKeysAttacks,
            _indicesAttacks)
        // Reads the columns, foreign keys and indices that actually exist in the database file for
        // this table.
        val _existingAttacks: TableInfo = read(connection, "attacks")
        // equals compares the full description, so a missing column, a nullability change or a
        // renamed index all count as a mismatch. The failure message shows both the expected and
        // the found descriptions, with trimMargin stripping the leading bars from the text blocks.
        if (!_infoAttacks.equals(_existingAttacks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attacks(fr.belsaria.avfpulse.data.model.Attack).
              | Expected:
              |""".trimMargin() + _infoAttacks + """
              |
              | Found:
              |""".trimMargin() + _existingAttacks)
        }
        val _columnsPeakEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPeakEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPeakEvents.put("attackId", TableInfo.Column("attackId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPeakEvents.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPeakEvents.put("intensityAtTime", TableInfo.Column("intensityAtTime", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeakEvents.put("pressDurationMs", TableInfo.Column("pressDurationMs", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPeakEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns. This mirrors the REFERENCES clause
        // in the CREATE statement for peak_events.
        _foreignKeysPeakEvents.add(TableInfo.ForeignKey("attacks", "CASCADE", "NO ACTION",
            listOf("attackId"), listOf("id")))
        val _indicesPeakEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPeakEvents.add(TableInfo.Index("index_peak_events_attackId", false,
            listOf("attackId"), listOf("ASC")))
        val _infoPeakEvents: TableInfo = TableInfo("peak_events", _columnsPeakEvents,
            _foreignKeysPeakEvents, _indicesPeakEvents)
        val _existingPeakEvents: TableInfo = read(connection, "peak_events")
        if (!_infoPeakEvents.equals(_existingPeakEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |peak_events(fr.belsaria.avfpulse.data.model.PeakEvent).
              | Expected:
              |""".trimMargin() + _infoPeakEvents + """
              |
              | Found:
              |""".trimMargin() + _existingPeakEvents)
        }
        val _columnsIntensityEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIntensityEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIntensityEvents.put("attackId", TableInfo.Column("attackId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIntensityEvents.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIntensityEvents.put("value", TableInfo.Column("value", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIntensityEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysIntensityEvents.add(TableInfo.ForeignKey("attacks", "CASCADE", "NO ACTION",
            listOf("attackId"), listOf("id")))
        val _indicesIntensityEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesIntensityEvents.add(TableInfo.Index("index_intensity_events_attackId", false,
            listOf("attackId"), listOf("ASC")))
        val _infoIntensityEvents: TableInfo = TableInfo("intensity_events", _columnsIntensityEvents,
            _foreignKeysIntensityEvents, _indicesIntensityEvents)
        val _existingIntensityEvents: TableInfo = read(connection, "intensity_events")
        if (!_infoIntensityEvents.equals(_existingIntensityEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |intensity_events(fr.belsaria.avfpulse.data.model.IntensityEvent).
              | Expected:
              |""".trimMargin() + _infoIntensityEvents + """
              |
              | Found:
              |""".trimMargin() + _existingIntensityEvents)
        }
        val _columnsOxygenSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOxygenSessions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOxygenSessions.put("attackId", TableInfo.Column("attackId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOxygenSessions.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOxygenSessions.put("endTimestamp", TableInfo.Column("endTimestamp", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Expected type REAL must stay aligned with flowRateLpm in the CREATE statement.
        _columnsOxygenSessions.put("flowRateLpm", TableInfo.Column("flowRateLpm", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOxygenSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysOxygenSessions.add(TableInfo.ForeignKey("attacks", "CASCADE", "NO ACTION",
            listOf("attackId"), listOf("id")))
        val _indicesOxygenSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOxygenSessions.add(TableInfo.Index("index_oxygen_sessions_attackId", false,
            listOf("attackId"), listOf("ASC")))
        val _infoOxygenSessions: TableInfo = TableInfo("oxygen_sessions", _columnsOxygenSessions,
            _foreignKeysOxygenSessions, _indicesOxygenSessions)
        val _existingOxygenSessions: TableInfo = read(connection, "oxygen_sessions")
        if (!_infoOxygenSessions.equals(_existingOxygenSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |oxygen_sessions(fr.belsaria.avfpulse.data.model.OxygenSession).
              | Expected:
              |""".trimMargin() + _infoOxygenSessions + """
              |
              | Found:
              |""".trimMargin() + _existingOxygenSessions)
        }
        val _columnsTreatmentEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTreatmentEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTreatmentEvents.put("attackId", TableInfo.Column("attackId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTreatmentEvents.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTreatmentEvents.put("treatmentType", TableInfo.Column("treatmentType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTreatmentEvents.put("optionalNote", TableInfo.Column("optionalNote", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTreatmentEvents.put("recordedName", TableInfo.Column("recordedName", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTreatmentEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTreatmentEvents.add(TableInfo.ForeignKey("attacks", "CASCADE", "NO ACTION",
            listOf("attackId"), listOf("id")))
        val _indicesTreatmentEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTreatmentEvents.add(TableInfo.Index("index_treatment_events_attackId", false,
            listOf("attackId"), listOf("ASC")))
        val _infoTreatmentEvents: TableInfo = TableInfo("treatment_events",
            _columnsTreatmentEvents, _foreignKeysTreatmentEvents, _indicesTreatmentEvents)
        val _existingTreatmentEvents: TableInfo = read(connection, "treatment_events")
        if (!_infoTreatmentEvents.equals(_existingTreatmentEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |treatment_events(fr.belsaria.avfpulse.data.model.TreatmentEvent).
              | Expected:
              |""".trimMargin() + _infoTreatmentEvents + """
              |
              | Found:
              |""".trimMargin() + _existingTreatmentEvents)
        }
        val _columnsPainLocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPainLocations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPainLocations.put("attackId", TableInfo.Column("attackId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPainLocations.put("zone", TableInfo.Column("zone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPainLocations.put("side", TableInfo.Column("side", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPainLocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPainLocations.add(TableInfo.ForeignKey("attacks", "CASCADE", "NO ACTION",
            listOf("attackId"), listOf("id")))
        val _indicesPainLocations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPainLocations.add(TableInfo.Index("index_pain_locations_attackId", false,
            listOf("attackId"), listOf("ASC")))
        val _infoPainLocations: TableInfo = TableInfo("pain_locations", _columnsPainLocations,
            _foreignKeysPainLocations, _indicesPainLocations)
        val _existingPainLocations: TableInfo = read(connection, "pain_locations")
        if (!_infoPainLocations.equals(_existingPainLocations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pain_locations(fr.belsaria.avfpulse.data.model.PainLocation).
              | Expected:
              |""".trimMargin() + _infoPainLocations + """
              |
              | Found:
              |""".trimMargin() + _existingPainLocations)
        }
        val _columnsAttackSupplements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // attackId is primary key position 1 and has no AUTOINCREMENT, so its value always comes
        // from the caller, namely the id of an existing attack.
        _columnsAttackSupplements.put("attackId", TableInfo.Column("attackId", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttackSupplements.put("contexts", TableInfo.Column("contexts", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttackSupplements.put("before", TableInfo.Column("before", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttackSupplements.put("after", TableInfo.Column("after", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttackSupplements.put("contextObservation", TableInfo.Column("contextObservation",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttackSupplements.put("observation", TableInfo.Column("observation", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttackSupplements.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttackSupplements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysAttackSupplements.add(TableInfo.ForeignKey("attacks", "CASCADE", "NO ACTION",
            listOf("attackId"), listOf("id")))
        // Left empty because attack_supplements has no CREATE INDEX statement. Adding an index
        // there requires adding it here too.
        val _indicesAttackSupplements: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAttackSupplements: TableInfo = TableInfo("attack_supplements",
            _columnsAttackSupplements, _foreignKeysAttackSupplements, _indicesAttackSupplements)
        val _existingAttackSupplements: TableInfo = read(connection, "attack_supplements")
        if (!_infoAttackSupplements.equals(_existingAttackSupplements)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attack_supplements(fr.belsaria.avfpulse.data.model.AttackSupplement).
              | Expected:
              |""".trimMargin() + _infoAttackSupplements + """
              |
              | Found:
              |""".trimMargin() + _existingAttackSupplements)
        }
        val _columnsBackgroundPainEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBackgroundPainEpisodes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainEpisodes.put("startTimestamp", TableInfo.Column("startTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainEpisodes.put("endTimestamp", TableInfo.Column("endTimestamp",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainEpisodes.put("intensity", TableInfo.Column("intensity", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainEpisodes.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainEpisodes.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainEpisodes.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBackgroundPainEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBackgroundPainEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBackgroundPainEpisodes.add(TableInfo.Index("index_background_pain_episodes_startTimestamp",
            false, listOf("startTimestamp"), listOf("ASC")))
        val _infoBackgroundPainEpisodes: TableInfo = TableInfo("background_pain_episodes",
            _columnsBackgroundPainEpisodes, _foreignKeysBackgroundPainEpisodes,
            _indicesBackgroundPainEpisodes)
        val _existingBackgroundPainEpisodes: TableInfo = read(connection,
            "background_pain_episodes")
        if (!_infoBackgroundPainEpisodes.equals(_existingBackgroundPainEpisodes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |background_pain_episodes(fr.belsaria.avfpulse.data.model.BackgroundPainEpisode).
              | Expected:
              |""".trimMargin() + _infoBackgroundPainEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingBackgroundPainEpisodes)
        }
        val _columnsBackgroundPainLocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key positions 1, 2 and 3 give the column order of PRIMARY KEY(episodeId, zone, side).
        // Reordering the key in SQL without changing these numbers fails validation.
        _columnsBackgroundPainLocations.put("episodeId", TableInfo.Column("episodeId", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainLocations.put("zone", TableInfo.Column("zone", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBackgroundPainLocations.put("side", TableInfo.Column("side", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBackgroundPainLocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Cascades from background_pain_episodes rather than attacks. This is the only foreign key
        // that does not point at attacks.
        _foreignKeysBackgroundPainLocations.add(TableInfo.ForeignKey("background_pain_episodes",
            "CASCADE", "NO ACTION", listOf("episodeId"), listOf("id")))
        // No index is expected for background_pain_locations, matching its CREATE statement.
        val _indicesBackgroundPainLocations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBackgroundPainLocations: TableInfo = TableInfo("background_pain_locations",
            _columnsBackgroundPainLocations, _foreignKeysBackgroundPainLocations,
            _indicesBackgroundPainLocations)
        val _existingBackgroundPainLocations: TableInfo = read(connection,
            "background_pain_locations")
        if (!_infoBackgroundPainLocations.equals(_existingBackgroundPainLocations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |background_pain_locations(fr.belsaria.avfpulse.data.model.BackgroundPainLocation).
              | Expected:
              |""".trimMargin() + _infoBackgroundPainLocations + """
              |
              | Found:
              |""".trimMargin() + _existingBackgroundPainLocations)
        }
        val _columnsMenstrualPeriods: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMenstrualPeriods.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMenstrualPeriods.put("startDate", TableInfo.Column("startDate", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenstrualPeriods.put("endDate", TableInfo.Column("endDate", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenstrualPeriods.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenstrualPeriods.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMenstrualPeriods: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMenstrualPeriods: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMenstrualPeriods.add(TableInfo.Index("index_menstrual_periods_startDate", false,
            listOf("startDate"), listOf("ASC")))
        val _infoMenstrualPeriods: TableInfo = TableInfo("menstrual_periods",
            _columnsMenstrualPeriods, _foreignKeysMenstrualPeriods, _indicesMenstrualPeriods)
        val _existingMenstrualPeriods: TableInfo = read(connection, "menstrual_periods")
        if (!_infoMenstrualPeriods.equals(_existingMenstrualPeriods)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |menstrual_periods(fr.belsaria.avfpulse.data.model.MenstrualPeriod).
              | Expected:
              |""".trimMargin() + _infoMenstrualPeriods + """
              |
              | Found:
              |""".trimMargin() + _existingMenstrualPeriods)
        }
        val _columnsPreventiveTreatmentStarts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPreventiveTreatmentStarts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPreventiveTreatmentStarts.put("startDate", TableInfo.Column("startDate", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPreventiveTreatmentStarts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPreventiveTreatmentStarts.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPreventiveTreatmentStarts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPreventiveTreatmentStarts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPreventiveTreatmentStarts.add(TableInfo.Index("index_preventive_treatment_starts_startDate",
            false, listOf("startDate"), listOf("ASC")))
        val _infoPreventiveTreatmentStarts: TableInfo =
            TableInfo("preventive_treatment_starts", _columnsPreventiveTreatmentStarts,
            _foreignKeysPreventiveTreatmentStarts, _indicesPreventiveTreatmentStarts)
        val _existingPreventiveTreatmentStarts: TableInfo = read(connection,
            "preventive_treatment_starts")
        if (!_infoPreventiveTreatmentStarts.equals(_existingPreventiveTreatmentStarts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |preventive_treatment_starts(fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart).
              | Expected:
              |""".trimMargin() + _infoPreventiveTreatmentStarts + """
              |
              | Found:
              |""".trimMargin() + _existingPreventiveTreatmentStarts)
        }
        // Reached only when every table matched. A null message signals that there is nothing to
        // report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables and no views are declared, so change tracking covers exactly the eleven
   * listed base tables. A table missing from this list would not notify observers when it changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "attacks", "peak_events",
        "intensity_events", "oxygen_sessions", "treatment_events", "pain_locations",
        "attack_supplements", "background_pain_episodes", "background_pain_locations",
        "menstrual_periods", "preventive_treatment_starts")
  }

  /**
   * Deletes the rows of all eleven tables while keeping the schema. The leading true tells the
   * base class that these tables use foreign keys; every child table references attacks or
   * background_pain_episodes.
   */
  public override fun clearAllTables() {
    super.performClear(true, "attacks", "peak_events", "intensity_events", "oxygen_sessions",
        "treatment_events", "pain_locations", "attack_supplements", "background_pain_episodes",
        "background_pain_locations", "menstrual_periods", "preventive_treatment_starts")
  }

  /**
   * Maps each of the four DAO interfaces to the converter classes its implementation reports
   * needing, so the base class can check that those converters were supplied to the database.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ReportDao::class, ReportDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowUpDao::class, FollowUpDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AttackDao::class, AttackDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EventDao::class, EventDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required by this database.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns an empty list, so no auto-migrations are contributed here. The incoming spec map
       * is not read.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the shared lazily built report DAO. Repeated calls give the same instance.
   */
  public override fun reports(): ReportDao = _reportDao.value

  /**
   * Same lazy single-instance behaviour as reports, here for the follow-up DAO.
   */
  public override fun followUp(): FollowUpDao = _followUpDao.value

  /**
   * Same lazy single-instance behaviour, for the attack DAO.
   */
  public override fun attacks(): AttackDao = _attackDao.value

  /**
   * Same lazy single-instance behaviour, for the event DAO.
   */
  public override fun events(): EventDao = _eventDao.value
}

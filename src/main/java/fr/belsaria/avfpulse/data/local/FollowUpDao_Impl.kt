/*
 * Stores and reads background pain episodes and their locations, preventive treatment starts,
 * attack supplements and menstrual periods in SQLite through Room, and builds a summary of
 * finished attacks from several attack tables. Writes go through adapter objects that each hold an
 * SQL string and bind entity fields to its numbered placeholders, and every write runs in a
 * transaction via performSuspending. One-shot reads use performSuspending read-only, while
 * observable reads use createFlow, which re-runs the query when any listed table changes. Enum and
 * set fields pass through the string helpers near the end and a shared FollowUpConverters
 * instance, so stored text must round-trip through them. Episode details are assembled in two
 * passes: episode rows first, then one batched location query keyed by episode id.
 */
package fr.belsaria.avfpulse.data.local

import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import fr.belsaria.avfpulse.data.model.AfterState
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BackgroundPainLocation
import fr.belsaria.avfpulse.data.model.BeforeState
import fr.belsaria.avfpulse.data.model.ContextTag
import fr.belsaria.avfpulse.data.model.FollowUpConverters
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * The suppressions only silence Kotlin warnings about casts and local variable naming across the
 * class; they do not change behavior.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class FollowUpDao_Impl(
  private val db: RoomDatabase,
) : FollowUpDao {
  /**
   * One converter instance serves every adapter and reader below, so the write methods (contexts,
   * before, after) and the read methods (readContexts, readBefore, readAfter) must stay inverse to
   * each other for a saved supplement to read back equal.
   */
  private val followUpConverters: FollowUpConverters = FollowUpConverters()

  /**
   * Inserts one episode; insert(BackgroundPainEpisode) uses it and returns the new row id. OR
   * ABORT makes a key conflict throw instead of replacing the existing row.
   */
  private val insertAdapterOfBackgroundPainEpisode: EntityInsertAdapter<BackgroundPainEpisode> =
      object : EntityInsertAdapter<BackgroundPainEpisode>() {
    // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the key, while any other id is
    // written as given: id 0 gets a fresh key, id 12 is inserted as 12 or aborts if 12 already
    // exists.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `background_pain_episodes` (`id`,`startTimestamp`,`endTimestamp`,`intensity`,`notes`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    // Bind indexes are 1-based and follow the column list in createQuery; reordering one side
    // without the other writes values into the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: BackgroundPainEpisode) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startTimestamp)
      // Nullable fields are bound as SQL NULL rather than a sentinel number, which the
      // endTimestamp IS NULL filters in activeBackground and activeBackgroundDetails rely on to
      // find the open episode.
      val _tmpEndTimestamp: Long? = entity.endTimestamp
      if (_tmpEndTimestamp == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpEndTimestamp)
      }
      // intensity is widened from Int to Long because SQLite binds integers as 64-bit values; the
      // readers reverse this with toInt().
      val _tmpIntensity: Int? = entity.intensity
      if (_tmpIntensity == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpIntensity.toLong())
      }
      // notes, createdAt and updatedAt have no null branch, so every row written here carries
      // values for them.
      statement.bindText(5, entity.notes)
      statement.bindLong(6, entity.createdAt)
      statement.bindLong(7, entity.updatedAt)
    }
  }

  /**
   * Location rows have no id of their own; they are identified by episodeId, zone and side, which
   * are also exactly the values the delete adapter matches on.
   */
  private val insertAdapterOfBackgroundPainLocation:
      EntityInsertAdapter<BackgroundPainLocation> = object :
      EntityInsertAdapter<BackgroundPainLocation>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `background_pain_locations` (`episodeId`,`zone`,`side`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BackgroundPainLocation) {
      statement.bindLong(1, entity.episodeId)
      // Enums are stored by constant name via painZoneToString and painSideToString, so renaming
      // an enum constant leaves older rows unreadable by painZoneFromString and
      // painSideFromString.
      statement.bindText(2, painZoneToString(entity.zone))
      statement.bindText(3, painSideToString(entity.side))
    }
  }

  /**
   * Deletes rows matching all three of episodeId, zone and side, so removing one location of an
   * episode leaves its other zones and sides untouched; a location that is not stored deletes
   * nothing and raises no error.
   */
  private val deleteAdapterOfBackgroundPainLocation:
      EntityDeleteOrUpdateAdapter<BackgroundPainLocation> = object :
      EntityDeleteOrUpdateAdapter<BackgroundPainLocation>() {
    protected override fun createQuery(): String =
        "DELETE FROM `background_pain_locations` WHERE `episodeId` = ? AND `zone` = ? AND `side` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: BackgroundPainLocation) {
      statement.bindLong(1, entity.episodeId)
      statement.bindText(2, painZoneToString(entity.zone))
      statement.bindText(3, painSideToString(entity.side))
    }
  }

  /**
   * Rewrites every column of the episode whose id matches; the id is bound twice, as value 1 and
   * as the WHERE key at 8. If no row has that id, nothing changes and no error is raised.
   */
  private val updateAdapterOfBackgroundPainEpisode:
      EntityDeleteOrUpdateAdapter<BackgroundPainEpisode> = object :
      EntityDeleteOrUpdateAdapter<BackgroundPainEpisode>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `background_pain_episodes` SET `id` = ?,`startTimestamp` = ?,`endTimestamp` = ?,`intensity` = ?,`notes` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: BackgroundPainEpisode) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startTimestamp)
      val _tmpEndTimestamp: Long? = entity.endTimestamp
      if (_tmpEndTimestamp == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpEndTimestamp)
      }
      val _tmpIntensity: Int? = entity.intensity
      if (_tmpIntensity == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpIntensity.toLong())
      }
      statement.bindText(5, entity.notes)
      statement.bindLong(6, entity.createdAt)
      statement.bindLong(7, entity.updatedAt)
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * An upsert pairs an insert with an update: Room tries the insert first and, when it fails on a
   * uniqueness conflict, runs the update for the same entity instead.
   */
  private val upsertAdapterOfPreventiveTreatmentStart:
      EntityUpsertAdapter<PreventiveTreatmentStart> = EntityUpsertAdapter<PreventiveTreatmentStart>(
      entityInsertAdapter = object : EntityInsertAdapter<PreventiveTreatmentStart>() {
    // A plain INSERT without an OR clause lets a conflict surface as an error for the upsert to
    // catch; with nullif, an id of 0 gets a fresh key instead of colliding.
    protected override fun createQuery(): String =
        "INSERT INTO `preventive_treatment_starts` (`id`,`startDate`,`name`,`createdAt`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PreventiveTreatmentStart) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startDate)
      statement.bindText(3, entity.name)
      statement.bindLong(4, entity.createdAt)
    }
  }, updateAdapter = object : EntityDeleteOrUpdateAdapter<PreventiveTreatmentStart>() {
    protected override fun createQuery(): String =
        "UPDATE `preventive_treatment_starts` SET `id` = ?,`startDate` = ?,`name` = ?,`createdAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PreventiveTreatmentStart) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startDate)
      statement.bindText(3, entity.name)
      statement.bindLong(4, entity.createdAt)
      // The trailing id fills the WHERE clause, so the update targets the row whose id made the
      // insert conflict.
      statement.bindLong(5, entity.id)
    }
  })

  /**
   * Supplements have no nullif on attackId, so the key always comes from the entity: saving again
   * for an attackId that is already stored falls back to the update below when the insert hits a
   * uniqueness conflict.
   */
  private val upsertAdapterOfAttackSupplement: EntityUpsertAdapter<AttackSupplement> =
      EntityUpsertAdapter<AttackSupplement>(entityInsertAdapter = object :
      EntityInsertAdapter<AttackSupplement>() {
    protected override fun createQuery(): String =
        "INSERT INTO `attack_supplements` (`attackId`,`contexts`,`before`,`after`,`contextObservation`,`observation`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AttackSupplement) {
      statement.bindLong(1, entity.attackId)
      // Each set field is flattened into one text column by FollowUpConverters; the encoding is
      // whatever those methods produce and must match the read methods used in supplement and
      // getSupplement.
      statement.bindText(2, followUpConverters.contexts(entity.contexts))
      statement.bindText(3, followUpConverters.before(entity.before))
      statement.bindText(4, followUpConverters.after(entity.after))
      statement.bindText(5, entity.contextObservation)
      statement.bindText(6, entity.observation)
      statement.bindLong(7, entity.updatedAt)
    }
  }, updateAdapter = object : EntityDeleteOrUpdateAdapter<AttackSupplement>() {
    protected override fun createQuery(): String =
        "UPDATE `attack_supplements` SET `attackId` = ?,`contexts` = ?,`before` = ?,`after` = ?,`contextObservation` = ?,`observation` = ?,`updatedAt` = ? WHERE `attackId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: AttackSupplement) {
      statement.bindLong(1, entity.attackId)
      statement.bindText(2, followUpConverters.contexts(entity.contexts))
      statement.bindText(3, followUpConverters.before(entity.before))
      statement.bindText(4, followUpConverters.after(entity.after))
      statement.bindText(5, entity.contextObservation)
      statement.bindText(6, entity.observation)
      statement.bindLong(7, entity.updatedAt)
      statement.bindLong(8, entity.attackId)
    }
  })

  /**
   * Periods follow the same pattern as preventive starts: an id of 0 inserts a new row, and an id
   * that conflicts falls back to the update below.
   */
  private val upsertAdapterOfMenstrualPeriod: EntityUpsertAdapter<MenstrualPeriod> =
      EntityUpsertAdapter<MenstrualPeriod>(entityInsertAdapter = object :
      EntityInsertAdapter<MenstrualPeriod>() {
    protected override fun createQuery(): String =
        "INSERT INTO `menstrual_periods` (`id`,`startDate`,`endDate`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MenstrualPeriod) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startDate)
      // A null endDate is stored as SQL NULL and read back as null by periods and getPeriods
      // through their isNull checks.
      val _tmpEndDate: Long? = entity.endDate
      if (_tmpEndDate == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpEndDate)
      }
      statement.bindLong(4, entity.createdAt)
      statement.bindLong(5, entity.updatedAt)
    }
  }, updateAdapter = object : EntityDeleteOrUpdateAdapter<MenstrualPeriod>() {
    protected override fun createQuery(): String =
        "UPDATE `menstrual_periods` SET `id` = ?,`startDate` = ?,`endDate` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: MenstrualPeriod) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startDate)
      val _tmpEndDate: Long? = entity.endDate
      if (_tmpEndDate == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpEndDate)
      }
      statement.bindLong(4, entity.createdAt)
      statement.bindLong(5, entity.updatedAt)
      statement.bindLong(6, entity.id)
    }
  })

  /**
   * Runs in a write transaction (isReadOnly false, inTransaction true) and returns the row id
   * SQLite assigned to the inserted episode.
   */
  public override suspend fun insert(`value`: BackgroundPainEpisode): Long = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfBackgroundPainEpisode.insertAndReturnId(_connection, value)
  }

  /**
   * Adds one location row in its own transaction, so inserting several locations means one
   * transaction per call.
   */
  public override suspend fun insert(`value`: BackgroundPainLocation): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfBackgroundPainLocation.insert(_connection, value)
  }

  /**
   * The count of deleted rows returned by handle is discarded; the call returns Unit whether or
   * not a row matched.
   */
  public override suspend fun delete(`value`: BackgroundPainLocation): Unit = performSuspending(db,
      false, true) { _connection ->
    deleteAdapterOfBackgroundPainLocation.handle(_connection, value)
  }

  /**
   * The updated-row count is discarded as well, so updating a missing episode is silent.
   */
  public override suspend fun update(`value`: BackgroundPainEpisode): Unit = performSuspending(db,
      false, true) { _connection ->
    updateAdapterOfBackgroundPainEpisode.handle(_connection, value)
  }

  /**
   * Returns the id from the insert when the insert succeeds; when the row already existed, the
   * update path runs instead.
   */
  public override suspend fun save(`value`: PreventiveTreatmentStart): Long = performSuspending(db,
      false, true) { _connection ->
    upsertAdapterOfPreventiveTreatmentStart.upsertAndReturnId(_connection, value)
  }

  /**
   * Returns Unit because the key is the caller-supplied attackId, so there is no generated id to
   * report.
   */
  public override suspend fun save(`value`: AttackSupplement): Unit = performSuspending(db, false,
      true) { _connection ->
    upsertAdapterOfAttackSupplement.upsert(_connection, value)
  }

  /**
   * Same insert-then-update behavior as save(PreventiveTreatmentStart), returning the id from the
   * insert path.
   */
  public override suspend fun save(`value`: MenstrualPeriod): Long = performSuspending(db, false,
      true) { _connection ->
    upsertAdapterOfMenstrualPeriod.upsertAndReturnId(_connection, value)
  }

  /**
   * Observes every preventive start, newest startDate first; ties on the same startDate put the
   * higher id first, so the order is the same on every emission.
   */
  public override fun preventiveStarts(): Flow<List<PreventiveTreatmentStart>> {
    val _sql: String = "SELECT * FROM preventive_treatment_starts ORDER BY startDate DESC, id DESC"
    // false means no transaction, since a single query runs; the query re-runs whenever
    // preventive_treatment_starts is written.
    return createFlow(db, false, arrayOf("preventive_treatment_starts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * columns are resolved by name, so their order in the table does not matter, but
        // a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PreventiveTreatmentStart> = mutableListOf()
        while (_stmt.step()) {
          val _item: PreventiveTreatmentStart
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PreventiveTreatmentStart(_tmpId,_tmpStartDate,_tmpName,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both bounds are inclusive and the result is oldest first: first=100 and last=200 return rows
   * with startDate 100 through 200, including 200.
   */
  public override suspend fun preventiveStarts(first: Long, last: Long): List<PreventiveTreatmentStart> {
    val _sql: String = "SELECT * FROM preventive_treatment_starts WHERE startDate >= ? AND startDate <= ? ORDER BY startDate, id"
    // isReadOnly true and inTransaction false: a one-shot read on a read connection without a
    // transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, first)
        _argIndex = 2
        _stmt.bindLong(_argIndex, last)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PreventiveTreatmentStart> = mutableListOf()
        while (_stmt.step()) {
          val _item: PreventiveTreatmentStart
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PreventiveTreatmentStart(_tmpId,_tmpStartDate,_tmpName,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no row has that id; only the first row is read.
   */
  public override suspend fun preventiveStart(id: Long): PreventiveTreatmentStart? {
    val _sql: String = "SELECT * FROM preventive_treatment_starts WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: PreventiveTreatmentStart?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = PreventiveTreatmentStart(_tmpId,_tmpStartDate,_tmpName,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Summarizes each finished attack whose start lies in the half-open range [from, until): with
   * from=100 and until=200, an attack starting at 200 is excluded, and one starting at 100 with a
   * null endTimestamp is excluded for being unfinished.
   */
  public override fun history(from: Long, until: Long): Flow<List<HistoryEntry>> {
    // Each correlated subquery aggregates one child table per attack: MAX gives null when an
    // attack has no intensity events, COUNT gives 0 and EXISTS gives 0 or 1. treatmentName takes
    // the earliest IMIJECT event by timestamp then id, substitutes 'Imiject' for a null
    // recordedName, and stays null with no IMIJECT event. locations joins zone:side pairs with
    // '|', an absent side leaving an empty suffix as in "EYE:LEFT|TEMPLE:", and is null when the
    // attack has no locations.
    val _sql: String =
        """
        |
        |        SELECT a.id, a.startTimestamp, a.endTimestamp,
        |        (SELECT MAX(value) FROM intensity_events WHERE attackId = a.id) AS maxIntensity,
        |        (SELECT COUNT(*) FROM peak_events WHERE attackId = a.id) AS peakCount,
        |        EXISTS(SELECT 1 FROM oxygen_sessions WHERE attackId = a.id) AS oxygenUsed,
        |        EXISTS(SELECT 1 FROM treatment_events WHERE attackId = a.id AND treatmentType = 'IMIJECT') AS imijectUsed,
        |        (SELECT COALESCE(recordedName, 'Imiject') FROM treatment_events WHERE attackId = a.id AND treatmentType = 'IMIJECT' ORDER BY timestamp, id LIMIT 1) AS treatmentName,
        |        (SELECT COUNT(*) FROM treatment_events WHERE attackId = a.id AND treatmentType != 'IMIJECT') AS otherTreatmentCount,
        |        (SELECT GROUP_CONCAT(zone || ':' || COALESCE(side, ''), '|') FROM pain_locations WHERE attackId = a.id) AS locations
        |        FROM attacks a WHERE endTimestamp IS NOT NULL AND startTimestamp >= ? AND startTimestamp < ?
        |        ORDER BY startTimestamp DESC, id DESC
        |    """.trimMargin()
    // The flow watches all six tables the query reads, so recording an intensity event or a
    // treatment re-emits the history even when the attacks row itself did not change.
    return createFlow(db, false, arrayOf("intensity_events", "peak_events", "oxygen_sessions",
        "treatment_events", "pain_locations", "attacks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, until)
        val _result: MutableList<HistoryEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: HistoryEntry
          val _tmpId: Long
          // Columns are read by position in SELECT-list order from 0 to 9; inserting or reordering
          // a selected expression shifts every later index.
          _tmpId = _stmt.getLong(0)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(1)
          val _tmpEndTimestamp: Long
          _tmpEndTimestamp = _stmt.getLong(2)
          // maxIntensity needs the isNull check because MAX over no intensity events is NULL,
          // which getLong would otherwise read as 0.
          val _tmpMaxIntensity: Int?
          if (_stmt.isNull(3)) {
            _tmpMaxIntensity = null
          } else {
            _tmpMaxIntensity = _stmt.getLong(3).toInt()
          }
          val _tmpPeakCount: Int
          _tmpPeakCount = _stmt.getLong(4).toInt()
          val _tmpOxygenUsed: Boolean
          // SQLite has no boolean type, so the 0 or 1 from EXISTS becomes a Boolean by comparison
          // with zero.
          _tmpOxygenUsed = _stmt.getLong(5).toInt() != 0
          val _tmpImijectUsed: Boolean
          _tmpImijectUsed = _stmt.getLong(6).toInt() != 0
          // treatmentName is null only when the attack has no IMIJECT event at all; an IMIJECT
          // event without a recordedName yields 'Imiject' instead.
          val _tmpTreatmentName: String?
          if (_stmt.isNull(7)) {
            _tmpTreatmentName = null
          } else {
            _tmpTreatmentName = _stmt.getText(7)
          }
          val _tmpOtherTreatmentCount: Int
          _tmpOtherTreatmentCount = _stmt.getLong(8).toInt()
          val _tmpLocations: String?
          if (_stmt.isNull(9)) {
            _tmpLocations = null
          } else {
            _tmpLocations = _stmt.getText(9)
          }
          // HistoryEntry takes locations before treatmentName, while the query puts treatmentName
          // at column 7 and locations at column 9, so the arguments are not in column order.
          _item =
              HistoryEntry(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpMaxIntensity,_tmpPeakCount,_tmpOxygenUsed,_tmpImijectUsed,_tmpLocations,_tmpTreatmentName,_tmpOtherTreatmentCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the supplement for one attack, or null while none has been saved; it re-emits on any
   * write to attack_supplements, including writes for other attacks.
   */
  public override fun supplement(id: Long): Flow<AttackSupplement?> {
    val _sql: String = "SELECT * FROM attack_supplements WHERE attackId = ?"
    // No transaction is needed because one query produces the whole value.
    return createFlow(db, false, arrayOf("attack_supplements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfAttackId: Int = getColumnIndexOrThrow(_stmt, "attackId")
        val _columnIndexOfContexts: Int = getColumnIndexOrThrow(_stmt, "contexts")
        val _columnIndexOfBefore: Int = getColumnIndexOrThrow(_stmt, "before")
        val _columnIndexOfAfter: Int = getColumnIndexOrThrow(_stmt, "after")
        val _columnIndexOfContextObservation: Int = getColumnIndexOrThrow(_stmt, "contextObservation")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AttackSupplement?
        if (_stmt.step()) {
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          val _tmp: String
          // Set columns are read as text with no isNull check, matching the non-null Set fields,
          // and decoded by FollowUpConverters.
          _tmp = _stmt.getText(_columnIndexOfContexts)
          val _tmpContexts: Set<ContextTag>
          _tmpContexts = followUpConverters.readContexts(_tmp)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfBefore)
          val _tmpBefore: Set<BeforeState>
          _tmpBefore = followUpConverters.readBefore(_tmp_1)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAfter)
          val _tmpAfter: Set<AfterState>
          _tmpAfter = followUpConverters.readAfter(_tmp_2)
          val _tmpContextObservation: String
          _tmpContextObservation = _stmt.getText(_columnIndexOfContextObservation)
          val _tmpObservation: String
          _tmpObservation = _stmt.getText(_columnIndexOfObservation)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              AttackSupplement(_tmpAttackId,_tmpContexts,_tmpBefore,_tmpAfter,_tmpContextObservation,_tmpObservation,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as supplement, but returns the current row once instead of a stream.
   */
  public override suspend fun getSupplement(id: Long): AttackSupplement? {
    val _sql: String = "SELECT * FROM attack_supplements WHERE attackId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfAttackId: Int = getColumnIndexOrThrow(_stmt, "attackId")
        val _columnIndexOfContexts: Int = getColumnIndexOrThrow(_stmt, "contexts")
        val _columnIndexOfBefore: Int = getColumnIndexOrThrow(_stmt, "before")
        val _columnIndexOfAfter: Int = getColumnIndexOrThrow(_stmt, "after")
        val _columnIndexOfContextObservation: Int = getColumnIndexOrThrow(_stmt, "contextObservation")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AttackSupplement?
        if (_stmt.step()) {
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfContexts)
          val _tmpContexts: Set<ContextTag>
          _tmpContexts = followUpConverters.readContexts(_tmp)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfBefore)
          val _tmpBefore: Set<BeforeState>
          _tmpBefore = followUpConverters.readBefore(_tmp_1)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAfter)
          val _tmpAfter: Set<AfterState>
          _tmpAfter = followUpConverters.readAfter(_tmp_2)
          val _tmpContextObservation: String
          _tmpContextObservation = _stmt.getText(_columnIndexOfContextObservation)
          val _tmpObservation: String
          _tmpObservation = _stmt.getText(_columnIndexOfObservation)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              AttackSupplement(_tmpAttackId,_tmpContexts,_tmpBefore,_tmpAfter,_tmpContextObservation,_tmpObservation,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An open episode is one whose endTimestamp is NULL; the query returns at most one row and sets
   * no order, so with several open episodes the one returned is not fixed by the query.
   */
  public override suspend fun activeBackground(): BackgroundPainEpisode? {
    val _sql: String =
        "SELECT * FROM background_pain_episodes WHERE endTimestamp IS NULL LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfIntensity: Int = getColumnIndexOrThrow(_stmt, "intensity")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: BackgroundPainEpisode?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          // Kept as a general mapping, but for this query the value is always null because only
          // rows with a NULL endTimestamp match.
          val _tmpEndTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEndTimestamp)) {
            _tmpEndTimestamp = null
          } else {
            _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          }
          val _tmpIntensity: Int?
          if (_stmt.isNull(_columnIndexOfIntensity)) {
            _tmpIntensity = null
          } else {
            _tmpIntensity = _stmt.getLong(_columnIndexOfIntensity).toInt()
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              BackgroundPainEpisode(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIntensity,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the episode with that id whether open or closed, or null when none exists.
   */
  public override suspend fun background(id: Long): BackgroundPainEpisode? {
    val _sql: String = "SELECT * FROM background_pain_episodes WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfIntensity: Int = getColumnIndexOrThrow(_stmt, "intensity")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: BackgroundPainEpisode?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpEndTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEndTimestamp)) {
            _tmpEndTimestamp = null
          } else {
            _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          }
          val _tmpIntensity: Int?
          if (_stmt.isNull(_columnIndexOfIntensity)) {
            _tmpIntensity = null
          } else {
            _tmpIntensity = _stmt.getLong(_columnIndexOfIntensity).toInt()
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              BackgroundPainEpisode(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIntensity,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the open episode together with its locations, or null when no episode is open; writes
   * to either the episode table or the location table make it re-emit.
   */
  public override
      fun activeBackgroundDetails(): Flow<BackgroundPainDetails?> {
    val _sql: String = "SELECT * FROM background_pain_episodes WHERE endTimestamp IS NULL LIMIT 1"
    // true runs the block in a transaction so the episode query and the location query below see
    // the same database state.
    return createFlow(db, true, arrayOf("background_pain_locations", "background_pain_episodes"))
        { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfIntensity: Int = getColumnIndexOrThrow(_stmt, "intensity")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Keys are episode ids, each mapped to a list that fetchBackgroundPainLocations fills in
        // place.
        val _collectionLocations: LongSparseArray<MutableList<BackgroundPainLocation>> =
            LongSparseArray<MutableList<BackgroundPainLocation>>()
        // The first pass only collects ids and keeps no row values, which is why the statement is
        // rewound and stepped again below.
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfId)
          if (!_collectionLocations.containsKey(_tmpKey)) {
            _collectionLocations.put(_tmpKey, mutableListOf())
          }
        }
        // reset moves back to before the first row and keeps the bound parameters, which
        // backgroundDetails relies on for its id.
        _stmt.reset()
        // Runs before any result is built so every list is complete: for an open episode 7 with
        // zones EYE and TEMPLE, the map goes from {7: []} to {7: [EYE location, TEMPLE location]}.
        fetchBackgroundPainLocations(_connection, _collectionLocations)
        val _result: BackgroundPainDetails?
        if (_stmt.step()) {
          val _tmpEpisode: BackgroundPainEpisode
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpEndTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEndTimestamp)) {
            _tmpEndTimestamp = null
          } else {
            _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          }
          val _tmpIntensity: Int?
          if (_stmt.isNull(_columnIndexOfIntensity)) {
            _tmpIntensity = null
          } else {
            _tmpIntensity = _stmt.getLong(_columnIndexOfIntensity).toInt()
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpEpisode =
              BackgroundPainEpisode(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIntensity,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpLocationsCollection: MutableList<BackgroundPainLocation>
          val _tmpKey_1: Long
          _tmpKey_1 = _stmt.getLong(_columnIndexOfId)
          // The lookup cannot be null because the first pass put an entry for every id it stepped
          // over; an episode without locations gets an empty list rather than null.
          _tmpLocationsCollection = checkNotNull(_collectionLocations[_tmpKey_1]) {
              "Required value was null." }
          _result = BackgroundPainDetails(_tmpEpisode,_tmpLocationsCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same two-pass assembly as activeBackgroundDetails but selected by id, so a closed episode
   * comes back with its locations too; the flow emits null when the id does not exist.
   */
  public override
      fun backgroundDetails(id: Long): Flow<BackgroundPainDetails?> {
    val _sql: String = "SELECT * FROM background_pain_episodes WHERE id = ?"
    return createFlow(db, true, arrayOf("background_pain_locations", "background_pain_episodes"))
        { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfIntensity: Int = getColumnIndexOrThrow(_stmt, "intensity")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _collectionLocations: LongSparseArray<MutableList<BackgroundPainLocation>> =
            LongSparseArray<MutableList<BackgroundPainLocation>>()
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfId)
          if (!_collectionLocations.containsKey(_tmpKey)) {
            _collectionLocations.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        fetchBackgroundPainLocations(_connection, _collectionLocations)
        val _result: BackgroundPainDetails?
        if (_stmt.step()) {
          val _tmpEpisode: BackgroundPainEpisode
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpEndTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEndTimestamp)) {
            _tmpEndTimestamp = null
          } else {
            _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          }
          val _tmpIntensity: Int?
          if (_stmt.isNull(_columnIndexOfIntensity)) {
            _tmpIntensity = null
          } else {
            _tmpIntensity = _stmt.getLong(_columnIndexOfIntensity).toInt()
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpEpisode =
              BackgroundPainEpisode(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIntensity,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpLocationsCollection: MutableList<BackgroundPainLocation>
          val _tmpKey_1: Long
          _tmpKey_1 = _stmt.getLong(_columnIndexOfId)
          _tmpLocationsCollection = checkNotNull(_collectionLocations[_tmpKey_1]) {
              "Required value was null." }
          _result = BackgroundPainDetails(_tmpEpisode,_tmpLocationsCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all episodes starting in [from, until), open ones included, newest first; locations are
   * not loaded, and writes to background_pain_locations do not trigger a new emission.
   */
  public override
      fun backgroundHistory(from: Long, until: Long): Flow<List<BackgroundPainEpisode>> {
    val _sql: String =
        "SELECT * FROM background_pain_episodes WHERE startTimestamp >= ? AND startTimestamp < ? ORDER BY startTimestamp DESC, id DESC"
    return createFlow(db, false, arrayOf("background_pain_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, until)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfIntensity: Int = getColumnIndexOrThrow(_stmt, "intensity")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<BackgroundPainEpisode> = mutableListOf()
        while (_stmt.step()) {
          val _item: BackgroundPainEpisode
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpEndTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEndTimestamp)) {
            _tmpEndTimestamp = null
          } else {
            _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          }
          val _tmpIntensity: Int?
          if (_stmt.isNull(_columnIndexOfIntensity)) {
            _tmpIntensity = null
          } else {
            _tmpIntensity = _stmt.getLong(_columnIndexOfIntensity).toInt()
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              BackgroundPainEpisode(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIntensity,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the locations of one episode once; an unknown id or an episode without locations gives
   * an empty list.
   */
  public override suspend fun locations(id: Long): List<BackgroundPainLocation> {
    val _sql: String = "SELECT * FROM background_pain_locations WHERE episodeId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfZone: Int = getColumnIndexOrThrow(_stmt, "zone")
        val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
        val _result: MutableList<BackgroundPainLocation> = mutableListOf()
        while (_stmt.step()) {
          val _item: BackgroundPainLocation
          val _tmpEpisodeId: Long
          _tmpEpisodeId = _stmt.getLong(_columnIndexOfEpisodeId)
          val _tmpZone: PainZone
          // A stored zone or side text that matches no constant throws IllegalArgumentException
          // and fails the whole read, not just that row.
          _tmpZone = painZoneFromString(_stmt.getText(_columnIndexOfZone))
          val _tmpSide: PainSide
          _tmpSide = painSideFromString(_stmt.getText(_columnIndexOfSide))
          _item = BackgroundPainLocation(_tmpEpisodeId,_tmpZone,_tmpSide)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observed list, newest first with id as tie-break; getPeriods returns the same rows oldest
   * first without a tie-break.
   */
  public override fun periods(): Flow<List<MenstrualPeriod>> {
    val _sql: String = "SELECT * FROM menstrual_periods ORDER BY startDate DESC, id DESC"
    return createFlow(db, false, arrayOf("menstrual_periods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MenstrualPeriod> = mutableListOf()
        while (_stmt.step()) {
          val _item: MenstrualPeriod
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MenstrualPeriod(_tmpId,_tmpStartDate,_tmpEndDate,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPeriods(): List<MenstrualPeriod> {
    // Ordered by startDate only, so periods sharing a startDate come back in an order the query
    // does not fix.
    val _sql: String = "SELECT * FROM menstrual_periods ORDER BY startDate"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<MenstrualPeriod> = mutableListOf()
        while (_stmt.step()) {
          val _item: MenstrualPeriod
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MenstrualPeriod(_tmpId,_tmpStartDate,_tmpEndDate,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id in a write transaction; an id with no row deletes nothing and raises no error.
   */
  public override suspend fun deletePreventiveStart(id: Long): Unit {
    val _sql: String = "DELETE FROM preventive_treatment_starts WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step runs the DELETE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same single-step delete as deletePreventiveStart, applied to menstrual_periods.
   */
  public override suspend fun deletePeriod(id: Long): Unit {
    val _sql: String = "DELETE FROM menstrual_periods WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when has no else branch, so adding a PainZone constant fails compilation here until it
   * gets a mapping; each constant is written as its own name.
   */
  private fun painZoneToString(_value: PainZone): String = when (_value) {
    PainZone.EYE -> "EYE"
    PainZone.TEMPLE -> "TEMPLE"
    PainZone.FOREHEAD -> "FOREHEAD"
    PainZone.CHEEK -> "CHEEK"
    PainZone.JAW -> "JAW"
    PainZone.OTHER -> "OTHER"
    PainZone.SUPRAORBITAL -> "SUPRAORBITAL"
    PainZone.NOSE -> "NOSE"
    PainZone.CHEEKBONE -> "CHEEKBONE"
    PainZone.UPPER_JAW -> "UPPER_JAW"
    PainZone.LOWER_JAW -> "LOWER_JAW"
    PainZone.EAR -> "EAR"
    PainZone.SCALP -> "SCALP"
    PainZone.REAR_UPPER_SCALP -> "REAR_UPPER_SCALP"
    PainZone.REAR_MID_SCALP -> "REAR_MID_SCALP"
    PainZone.REAR_UPPER_LATERAL_SCALP -> "REAR_UPPER_LATERAL_SCALP"
    PainZone.REAR_LOWER_LATERAL_SCALP -> "REAR_LOWER_LATERAL_SCALP"
    PainZone.REAR_OCCIPITAL -> "REAR_OCCIPITAL"
    PainZone.REAR_SKULL_BASE -> "REAR_SKULL_BASE"
    PainZone.REAR_UPPER_NAPE -> "REAR_UPPER_NAPE"
    PainZone.REAR_MID_NAPE -> "REAR_MID_NAPE"
    PainZone.REAR_LOWER_NAPE -> "REAR_LOWER_NAPE"
    PainZone.REAR_UPPER_LATERAL_NECK -> "REAR_UPPER_LATERAL_NECK"
    PainZone.REAR_LOWER_LATERAL_NECK -> "REAR_LOWER_LATERAL_NECK"
  }

  /**
   * Exhaustive like painZoneToString, so a new PainSide constant also needs a mapping here and in
   * painSideFromString.
   */
  private fun painSideToString(_value: PainSide): String = when (_value) {
    PainSide.LEFT -> "LEFT"
    PainSide.RIGHT -> "RIGHT"
    PainSide.BILATERAL -> "BILATERAL"
    PainSide.OTHER -> "OTHER"
  }

  /**
   * Inverse of painZoneToString; matching is exact and case-sensitive, so "eye" throws
   * IllegalArgumentException like any unknown text.
   */
  private fun painZoneFromString(_value: String): PainZone = when (_value) {
    "EYE" -> PainZone.EYE
    "TEMPLE" -> PainZone.TEMPLE
    "FOREHEAD" -> PainZone.FOREHEAD
    "CHEEK" -> PainZone.CHEEK
    "JAW" -> PainZone.JAW
    "OTHER" -> PainZone.OTHER
    "SUPRAORBITAL" -> PainZone.SUPRAORBITAL
    "NOSE" -> PainZone.NOSE
    "CHEEKBONE" -> PainZone.CHEEKBONE
    "UPPER_JAW" -> PainZone.UPPER_JAW
    "LOWER_JAW" -> PainZone.LOWER_JAW
    "EAR" -> PainZone.EAR
    "SCALP" -> PainZone.SCALP
    "REAR_UPPER_SCALP" -> PainZone.REAR_UPPER_SCALP
    "REAR_MID_SCALP" -> PainZone.REAR_MID_SCALP
    "REAR_UPPER_LATERAL_SCALP" -> PainZone.REAR_UPPER_LATERAL_SCALP
    "REAR_LOWER_LATERAL_SCALP" -> PainZone.REAR_LOWER_LATERAL_SCALP
    "REAR_OCCIPITAL" -> PainZone.REAR_OCCIPITAL
    "REAR_SKULL_BASE" -> PainZone.REAR_SKULL_BASE
    "REAR_UPPER_NAPE" -> PainZone.REAR_UPPER_NAPE
    "REAR_MID_NAPE" -> PainZone.REAR_MID_NAPE
    "REAR_LOWER_NAPE" -> PainZone.REAR_LOWER_NAPE
    "REAR_UPPER_LATERAL_NECK" -> PainZone.REAR_UPPER_LATERAL_NECK
    "REAR_LOWER_LATERAL_NECK" -> PainZone.REAR_LOWER_LATERAL_NECK
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Inverse of painSideToString with the same exact matching; unknown text throws rather than
   * falling back to OTHER.
   */
  private fun painSideFromString(_value: String): PainSide = when (_value) {
    "LEFT" -> PainSide.LEFT
    "RIGHT" -> PainSide.RIGHT
    "BILATERAL" -> PainSide.BILATERAL
    "OTHER" -> PainSide.OTHER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Fills each list in _map with the location rows whose episodeId equals its key, using one IN
   * query per call; keys with no rows keep their empty list.
   */
  private fun fetchBackgroundPainLocations(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<BackgroundPainLocation>>) {
    // With no keys, no query is sent, which avoids an empty IN () list.
    if (_map.isEmpty()) return
    // More than 999 keys would exceed the bound-parameter limit, so recursiveFetchLongSparseArray
    // splits them into batches of at most 999 that call back into this method; 2500 keys become
    // batches of 999, 999 and 502.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap -> 
        fetchBackgroundPainLocations(_connection, _tmpMap)
      }
      return
    }
    // The SQL is built on each call because the number of placeholders equals the number of keys.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `episodeId`,`zone`,`side` FROM `background_pain_locations` WHERE `episodeId` IN (")
    val _inputSize: Int = _map.size()
    // For 3 keys this appends ?,?,? so the query ends with IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the array's index order starting at parameter 1, one per placeholder.
    for (index in 0 until _map.size()) {
      val _item: Long = _map.keyAt(index)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // _stmtKey is index 0
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "episodeId")
      // If the result has no episodeId column, the method returns with the lists still empty; the
      // finally block still closes the statement.
      if (_itemKeyIndex == -1) {
        return
      }
      // Fixed indexes match the explicit column list in the SELECT above, unlike the name lookups
      // used by the SELECT * queries.
      val _columnIndexOfEpisodeId: Int = 0
      val _columnIndexOfZone: Int = 1
      val _columnIndexOfSide: Int = 2
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // A row whose episodeId has no entry is skipped; each matching row is appended, so an
        // episode with three stored locations ends with three items.
        val _tmpRelation: MutableList<BackgroundPainLocation>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: BackgroundPainLocation
          val _tmpEpisodeId: Long
          _tmpEpisodeId = _stmt.getLong(_columnIndexOfEpisodeId)
          val _tmpZone: PainZone
          _tmpZone = painZoneFromString(_stmt.getText(_columnIndexOfZone))
          val _tmpSide: PainSide
          _tmpSide = painSideFromString(_stmt.getText(_columnIndexOfSide))
          _item_1 = BackgroundPainLocation(_tmpEpisodeId,_tmpZone,_tmpSide)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * An empty list means the database builder is asked to supply no type converter;
     * FollowUpConverters is instantiated by this class itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Stores and reads the records of five tables (peak, intensity, oxygen session, treatment and pain
 * location) through Room's connection API. The init block builds one insert, one delete and one
 * update adapter per entity type. Each adapter pairs a fixed SQL string with a bind step that
 * fills the placeholders by position. The public insert, delete and update overloads only run the
 * matching adapter inside performSuspending. Five hand-written queries read or change rows for one
 * attackId. Enum fields are written as their constant names by two private mappers, so no type
 * converters are registered.
 */
package fr.belsaria.avfpulse.`data`.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import fr.belsaria.avfpulse.`data`.model.IntensityEvent
import fr.belsaria.avfpulse.`data`.model.OxygenSession
import fr.belsaria.avfpulse.`data`.model.PainLocation
import fr.belsaria.avfpulse.`data`.model.PainSide
import fr.belsaria.avfpulse.`data`.model.PainZone
import fr.belsaria.avfpulse.`data`.model.PeakEvent
import fr.belsaria.avfpulse.`data`.model.TreatmentEvent
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao {
  /**
   * The database that every call below runs against through performSuspending; it is assigned once
   * in init before any adapter is used.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters, one per entity type, are built once in init and used only by the matching
   * insert overload.
   */
  private val __insertAdapterOfPeakEvent: EntityInsertAdapter<PeakEvent>

  private val __insertAdapterOfIntensityEvent: EntityInsertAdapter<IntensityEvent>

  private val __insertAdapterOfOxygenSession: EntityInsertAdapter<OxygenSession>

  private val __insertAdapterOfTreatmentEvent: EntityInsertAdapter<TreatmentEvent>

  private val __insertAdapterOfPainLocation: EntityInsertAdapter<PainLocation>

  /**
   * Delete adapters match on id alone. Every other field of the passed entity is ignored, so a
   * stale copy still deletes the row that has the same id.
   */
  private val __deleteAdapterOfPeakEvent: EntityDeleteOrUpdateAdapter<PeakEvent>

  private val __deleteAdapterOfIntensityEvent: EntityDeleteOrUpdateAdapter<IntensityEvent>

  private val __deleteAdapterOfOxygenSession: EntityDeleteOrUpdateAdapter<OxygenSession>

  private val __deleteAdapterOfTreatmentEvent: EntityDeleteOrUpdateAdapter<TreatmentEvent>

  private val __deleteAdapterOfPainLocation: EntityDeleteOrUpdateAdapter<PainLocation>

  /**
   * Update adapters rewrite every column of the row whose id equals entity.id. If no row has that
   * id, nothing changes and no error is raised.
   */
  private val __updateAdapterOfPeakEvent: EntityDeleteOrUpdateAdapter<PeakEvent>

  private val __updateAdapterOfIntensityEvent: EntityDeleteOrUpdateAdapter<IntensityEvent>

  private val __updateAdapterOfOxygenSession: EntityDeleteOrUpdateAdapter<OxygenSession>

  private val __updateAdapterOfTreatmentEvent: EntityDeleteOrUpdateAdapter<TreatmentEvent>

  private val __updateAdapterOfPainLocation: EntityDeleteOrUpdateAdapter<PainLocation>
  init {
    this.__db = __db
    this.__insertAdapterOfPeakEvent = object : EntityInsertAdapter<PeakEvent>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so SQLite assigns the next rowid. For
      // example, id 0 gives a fresh id, while id 7 is stored as 7 and, if 7 already exists, OR
      // ABORT fails the statement with a constraint error.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `peak_events` (`id`,`attackId`,`timestamp`,`intensityAtTime`,`pressDurationMs`) VALUES (nullif(?, 0),?,?,?,?)"

      // Bind positions follow the column list order: id, attackId and timestamp, then the two
      // nullable peak fields, which the shared helper fills at 4 and 5.
      protected override fun bind(statement: SQLiteStatement, entity: PeakEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.timestamp)
        bindPeakDetails(statement, entity)
      }
    }
    this.__insertAdapterOfIntensityEvent = object : EntityInsertAdapter<IntensityEvent>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `intensity_events` (`id`,`attackId`,`timestamp`,`value`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: IntensityEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.timestamp)
        // The Int value is widened to Long for binding; latestIntensity narrows it back with
        // toInt, so values written here round-trip unchanged.
        statement.bindLong(4, entity.value.toLong())
      }
    }
    this.__insertAdapterOfOxygenSession = object : EntityInsertAdapter<OxygenSession>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `oxygen_sessions` (`id`,`attackId`,`startTimestamp`,`endTimestamp`,`flowRateLpm`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OxygenSession) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.startTimestamp)
        // A null endTimestamp is stored as SQL NULL. activeOxygen and closeOxygen treat that NULL
        // as a session that is still open.
        val _tmpEndTimestamp: Long? = entity.endTimestamp
        if (_tmpEndTimestamp == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndTimestamp)
        }
        val _tmpFlowRateLpm: Double? = entity.flowRateLpm
        if (_tmpFlowRateLpm == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, _tmpFlowRateLpm)
        }
      }
    }
    this.__insertAdapterOfTreatmentEvent = object : EntityInsertAdapter<TreatmentEvent>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `treatment_events` (`id`,`attackId`,`timestamp`,`treatmentType`,`optionalNote`,`recordedName`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TreatmentEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.timestamp)
        // treatmentType is bound as text with no null branch. latestImiject compares this text to
        // a fixed literal, so its exact spelling decides whether a row is found.
        statement.bindText(4, entity.treatmentType)
        val _tmpOptionalNote: String? = entity.optionalNote
        if (_tmpOptionalNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOptionalNote)
        }
        val _tmpRecordedName: String? = entity.recordedName
        if (_tmpRecordedName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRecordedName)
        }
      }
    }
    this.__insertAdapterOfPainLocation = object : EntityInsertAdapter<PainLocation>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `pain_locations` (`id`,`attackId`,`zone`,`side`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PainLocation) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        // The zone is stored as its constant name. Renaming a PainZone constant therefore changes
        // the text written, while older rows keep the old name.
        statement.bindText(3, __PainZone_enumToString(entity.zone))
        val _tmpSide: PainSide? = entity.side
        if (_tmpSide == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, __PainSide_enumToString(_tmpSide))
        }
      }
    }
    this.__deleteAdapterOfPeakEvent = object : EntityDeleteOrUpdateAdapter<PeakEvent>() {
      protected override fun createQuery(): String = "DELETE FROM `peak_events` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PeakEvent) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__deleteAdapterOfIntensityEvent = object : EntityDeleteOrUpdateAdapter<IntensityEvent>() {
      protected override fun createQuery(): String = "DELETE FROM `intensity_events` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: IntensityEvent) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__deleteAdapterOfOxygenSession = object : EntityDeleteOrUpdateAdapter<OxygenSession>() {
      protected override fun createQuery(): String = "DELETE FROM `oxygen_sessions` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: OxygenSession) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__deleteAdapterOfTreatmentEvent = object : EntityDeleteOrUpdateAdapter<TreatmentEvent>() {
      protected override fun createQuery(): String = "DELETE FROM `treatment_events` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TreatmentEvent) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__deleteAdapterOfPainLocation = object : EntityDeleteOrUpdateAdapter<PainLocation>() {
      protected override fun createQuery(): String = "DELETE FROM `pain_locations` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PainLocation) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPeakEvent = object : EntityDeleteOrUpdateAdapter<PeakEvent>() {
      // The SET list also writes id, and it gets the same value the WHERE clause matches, so the
      // row key does not change. Under OR ABORT, a constraint conflict fails the statement.
      protected override fun createQuery(): String = "UPDATE OR ABORT `peak_events` SET `id` = ?,`attackId` = ?,`timestamp` = ?,`intensityAtTime` = ?,`pressDurationMs` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PeakEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.timestamp)
        // The helper binds positions 4 and 5. These line up with intensityAtTime and
        // pressDurationMs in this SET list, just as they do in the insert column list.
        bindPeakDetails(statement, entity)
        // Parameter 6 is the WHERE id, so it must stay equal to parameter 1.
        statement.bindLong(6, entity.id)
      }
    }
    this.__updateAdapterOfIntensityEvent = object : EntityDeleteOrUpdateAdapter<IntensityEvent>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `intensity_events` SET `id` = ?,`attackId` = ?,`timestamp` = ?,`value` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: IntensityEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.timestamp)
        statement.bindLong(4, entity.value.toLong())
        // Position 5 is the WHERE id here, because this table has one column fewer than
        // peak_events.
        statement.bindLong(5, entity.id)
      }
    }
    this.__updateAdapterOfOxygenSession = object : EntityDeleteOrUpdateAdapter<OxygenSession>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `oxygen_sessions` SET `id` = ?,`attackId` = ?,`startTimestamp` = ?,`endTimestamp` = ?,`flowRateLpm` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: OxygenSession) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.startTimestamp)
        val _tmpEndTimestamp: Long? = entity.endTimestamp
        if (_tmpEndTimestamp == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndTimestamp)
        }
        val _tmpFlowRateLpm: Double? = entity.flowRateLpm
        if (_tmpFlowRateLpm == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, _tmpFlowRateLpm)
        }
        // The WHERE id sits at position 6, after the five SET values.
        statement.bindLong(6, entity.id)
      }
    }
    this.__updateAdapterOfTreatmentEvent = object : EntityDeleteOrUpdateAdapter<TreatmentEvent>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `treatment_events` SET `id` = ?,`attackId` = ?,`timestamp` = ?,`treatmentType` = ?,`optionalNote` = ?,`recordedName` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TreatmentEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindLong(3, entity.timestamp)
        statement.bindText(4, entity.treatmentType)
        val _tmpOptionalNote: String? = entity.optionalNote
        if (_tmpOptionalNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOptionalNote)
        }
        val _tmpRecordedName: String? = entity.recordedName
        if (_tmpRecordedName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRecordedName)
        }
        // The WHERE id sits at position 7, after the six SET values.
        statement.bindLong(7, entity.id)
      }
    }
    this.__updateAdapterOfPainLocation = object : EntityDeleteOrUpdateAdapter<PainLocation>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `pain_locations` SET `id` = ?,`attackId` = ?,`zone` = ?,`side` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PainLocation) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attackId)
        statement.bindText(3, __PainZone_enumToString(entity.zone))
        val _tmpSide: PainSide? = entity.side
        if (_tmpSide == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, __PainSide_enumToString(_tmpSide))
        }
        // The WHERE id sits at position 5, after the four SET values.
        statement.bindLong(5, entity.id)
      }
    }
  }

  /**
   * The arguments of performSuspending are read-only false and in-transaction true, so the insert
   * runs on a writable connection inside a transaction. insertAndReturnId yields the new row's id:
   * the generated one when event.id is 0, otherwise event.id itself.
   */
  public override suspend fun insert(event: PeakEvent): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPeakEvent.insertAndReturnId(_connection, event)
    _result
  }

  public override suspend fun insert(event: IntensityEvent): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfIntensityEvent.insertAndReturnId(_connection, event)
    _result
  }

  public override suspend fun insert(session: OxygenSession): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfOxygenSession.insertAndReturnId(_connection, session)
    _result
  }

  public override suspend fun insert(event: TreatmentEvent): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfTreatmentEvent.insertAndReturnId(_connection, event)
    _result
  }

  public override suspend fun insert(location: PainLocation): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPainLocation.insertAndReturnId(_connection, location)
    _result
  }

  /**
   * Deletes by id inside a write transaction. An id with no matching row deletes nothing and does
   * not throw.
   */
  public override suspend fun delete(`value`: PeakEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPeakEvent.handle(_connection, value)
  }

  public override suspend fun delete(`value`: IntensityEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfIntensityEvent.handle(_connection, value)
  }

  public override suspend fun delete(`value`: OxygenSession): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfOxygenSession.handle(_connection, value)
  }

  public override suspend fun delete(`value`: TreatmentEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTreatmentEvent.handle(_connection, value)
  }

  public override suspend fun delete(`value`: PainLocation): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPainLocation.handle(_connection, value)
  }

  /**
   * Updates by id inside a write transaction. The whole row is replaced by the entity's fields,
   * including nullable ones, which become NULL when null.
   */
  public override suspend fun update(`value`: PeakEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPeakEvent.handle(_connection, value)
  }

  public override suspend fun update(`value`: IntensityEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfIntensityEvent.handle(_connection, value)
  }

  public override suspend fun update(`value`: OxygenSession): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfOxygenSession.handle(_connection, value)
  }

  public override suspend fun update(`value`: TreatmentEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTreatmentEvent.handle(_connection, value)
  }

  public override suspend fun update(`value`: PainLocation): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPainLocation.handle(_connection, value)
  }

  /**
   * Returns the newest intensity at or before `at` for one attack, with the larger id winning a
   * timestamp tie. For example, rows (t=100,id=3), (t=100,id=5) and (t=200,id=6) with at=150 give
   * id 5. It returns null when no row qualifies. It runs read-only and outside a transaction.
   */
  public override suspend fun latestIntensity(attackId: Long, at: Long): IntensityEvent? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM intensity_events WHERE attackId = ? AND timestamp <= ? ORDER BY timestamp DESC, id DESC LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, attackId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, at)
      // getColumnIndexOrThrow resolves each column by name from the SELECT * result and throws if
      // one is absent, so a renamed column fails here rather than reading the wrong field.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAttackId: Int = getColumnIndexOrThrow(_stmt, "attackId")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _result: IntensityEvent?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpAttackId: Long
        _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        val _tmpValue: Int
        // The column is read as Long and narrowed to Int. The value fits because insert and update
        // bind it from an Int.
        _tmpValue = _stmt.getLong(_columnIndexOfValue).toInt()
        _result = IntensityEvent(_tmpId,_tmpAttackId,_tmpTimestamp,_tmpValue)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Returns the newest treatment of the single type written into the query for one attack, with
   * ties on timestamp broken by the larger id, or null if there is none. The type is a literal in
   * the SQL, not a parameter.
   */
  public override suspend fun latestImiject(attackId: Long): TreatmentEvent? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM treatment_events WHERE attackId = ? AND treatmentType = 'IMIJECT' ORDER BY timestamp DESC, id DESC LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, attackId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAttackId: Int = getColumnIndexOrThrow(_stmt, "attackId")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfTreatmentType: Int = getColumnIndexOrThrow(_stmt, "treatmentType")
      val _columnIndexOfOptionalNote: Int = getColumnIndexOrThrow(_stmt, "optionalNote")
      val _columnIndexOfRecordedName: Int = getColumnIndexOrThrow(_stmt, "recordedName")
      val _result: TreatmentEvent?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpAttackId: Long
        _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        val _tmpTreatmentType: String
        // Read without a null check. The adapters always bind this column with bindText, so rows
        // written through them hold text here.
        _tmpTreatmentType = _stmt.getText(_columnIndexOfTreatmentType)
        val _tmpOptionalNote: String?
        if (_stmt.isNull(_columnIndexOfOptionalNote)) {
          _tmpOptionalNote = null
        } else {
          _tmpOptionalNote = _stmt.getText(_columnIndexOfOptionalNote)
        }
        val _tmpRecordedName: String?
        if (_stmt.isNull(_columnIndexOfRecordedName)) {
          _tmpRecordedName = null
        } else {
          _tmpRecordedName = _stmt.getText(_columnIndexOfRecordedName)
        }
        _result = TreatmentEvent(_tmpId,_tmpAttackId,_tmpTimestamp,_tmpTreatmentType,_tmpOptionalNote,_tmpRecordedName)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Returns an open oxygen session, meaning one whose endTimestamp is NULL, for the attack, or
   * null if every session is closed or none exists. The query has no ORDER BY, so if several
   * sessions are open, the SQL does not fix which one is returned.
   */
  public override suspend fun activeOxygen(attackId: Long): OxygenSession? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM oxygen_sessions WHERE attackId = ? AND endTimestamp IS NULL LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, attackId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAttackId: Int = getColumnIndexOrThrow(_stmt, "attackId")
      val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
      val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
      val _columnIndexOfFlowRateLpm: Int = getColumnIndexOrThrow(_stmt, "flowRateLpm")
      val _result: OxygenSession?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpAttackId: Long
        _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
        val _tmpStartTimestamp: Long
        _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
        val _tmpEndTimestamp: Long?
        if (_stmt.isNull(_columnIndexOfEndTimestamp)) {
          _tmpEndTimestamp = null
        } else {
          _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
        }
        val _tmpFlowRateLpm: Double?
        if (_stmt.isNull(_columnIndexOfFlowRateLpm)) {
          _tmpFlowRateLpm = null
        } else {
          _tmpFlowRateLpm = _stmt.getDouble(_columnIndexOfFlowRateLpm)
        }
        _result = OxygenSession(_tmpId,_tmpAttackId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpFlowRateLpm)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Sets endTimestamp to `at` on every open session of the attack in one statement, so afterwards
   * activeOxygen returns null for it. With no open session it changes nothing. `at` is not
   * compared with startTimestamp.
   */
  public override suspend fun closeOxygen(attackId: Long, at: Long) {
    val _sql: String = "UPDATE oxygen_sessions SET endTimestamp = ? WHERE attackId = ? AND endTimestamp IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, attackId)
        // step runs the UPDATE. Its result is not used, because the statement returns no rows.
        _stmt.step()
      }
    }
  }

  /**
   * Deletes every pain location of the attack in one write transaction. Inserting the new set
   * afterwards replaces the locations, but the two steps are separate calls, so they are not
   * atomic together.
   */
  public override suspend fun clearLocations(attackId: Long) {
    val _sql: String = "DELETE FROM pain_locations WHERE attackId = ?"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attackId)
        // A single step executes the DELETE. An attackId with no rows is a no-op.
        _stmt.step()
      }
    }
  }

  // Binds the nullable intensity and press duration of a peak at positions 4 and 5.
  private fun bindPeakDetails(statement: SQLiteStatement, entity: PeakEvent) {
    val _tmpIntensityAtTime: Int? = entity.intensityAtTime
    // A null intensity is stored as SQL NULL, not 0, so "no reading" stays distinct from a reading
    // of zero.
    if (_tmpIntensityAtTime == null) statement.bindNull(4) else statement.bindLong(4, _tmpIntensityAtTime.toLong())
    val _tmpPressDurationMs: Long? = entity.pressDurationMs
    if (_tmpPressDurationMs == null) statement.bindNull(5) else statement.bindLong(5, _tmpPressDurationMs)
  }

  /**
   * Maps each zone to its constant name for the text column. The when expression is exhaustive, so
   * adding a PainZone constant without a branch here stops compilation.
   */
  private fun __PainZone_enumToString(_value: PainZone): String = when (_value) {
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
   * Maps a side to its constant name. A null side never reaches this mapper, because the callers
   * bind NULL first.
   */
  private fun __PainSide_enumToString(_value: PainSide): String = when (_value) {
    PainSide.LEFT -> "LEFT"
    PainSide.RIGHT -> "RIGHT"
    PainSide.BILATERAL -> "BILATERAL"
    PainSide.OTHER -> "OTHER"
  }

  public companion object {
    /**
     * The list is empty because both enums are converted by the private mappers above rather than
     * by registered type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

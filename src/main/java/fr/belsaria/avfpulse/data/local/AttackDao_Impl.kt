/*
 * Stores and reads attack rows in a Room database, mapping the attacks table to Attack and
 * building AttackDetails and AttackSummary from child tables keyed by attackId. Inserts and
 * updates use two adapters built in init; one-shot calls run through performSuspending, and the
 * observe methods wrap their query in createFlow so it re-runs when a listed table changes. Detail
 * reads step the parent statement twice: the first pass collects attack ids into five
 * LongSparseArrays, the private fetch methods fill them with batched IN queries, and the second
 * pass assembles the result. PainSide and PainZone are stored as their constant names.
 */
package fr.belsaria.avfpulse.data.local

import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.OxygenSession
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements AttackDao over the database passed to the constructor; every method prepares its own
 * statements on the connection Room hands it and closes each one in a finally block, so no
 * statement outlives the call or the flow emission that created it.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AttackDao_Impl(
  __db: RoomDatabase,
) : AttackDao {
  /**
   * Passed to every performSuspending and createFlow call below, which supply the connection and
   * decide whether a transaction is opened.
   */
  private val __db: RoomDatabase

  /**
   * Used for every insert; its bind method writes the ten columns of one Attack onto the prepared
   * INSERT per call.
   */
  private val __insertAdapterOfAttack: EntityInsertAdapter<Attack>

  /**
   * Drives update(); it matches the row by id, rewrites all ten columns, and leaves the table
   * untouched when no row has that id.
   */
  private val __updateAdapterOfAttack: EntityDeleteOrUpdateAdapter<Attack>
  /**
   * Both adapters are created once here and only read afterwards; their bind methods call
   * painSideToString, a member of this class, to write the side column.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAttack = object : EntityInsertAdapter<Attack>() {
      // nullif(?, 0) turns an id of 0 into NULL so the database picks the key, e.g. Attack(id = 0,
      // ...) gets a new id while Attack(id = 12, ...) is written with 12. With OR ABORT, a clash
      // on a unique column fails the statement with a constraint error rather than replacing the
      // existing row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `attacks` (`id`,`startTimestamp`,`endTimestamp`,`createdAt`,`updatedAt`,`overallIntensity`,`side`,`postAttackFeeling`,`treatmentEffectiveness`,`notes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 10 follow the column list in createQuery; changing the column
      // order there requires changing every index here. Nullable properties are written as SQL
      // NULL, never as a sentinel value.
      protected override fun bind(statement: SQLiteStatement, entity: Attack) {
        // Bound as is; the SQL, not this code, maps 0 to NULL.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.startTimestamp)
        val _tmpEndTimestamp: Long? = entity.endTimestamp
        if (_tmpEndTimestamp == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndTimestamp)
        }
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        val _tmpOverallIntensity: Int? = entity.overallIntensity
        if (_tmpOverallIntensity == null) {
          statement.bindNull(6)
        } else {
          // SQLiteStatement has only a Long integer binder, so the Int is widened here; reads
          // narrow it back with toInt().
          statement.bindLong(6, _tmpOverallIntensity.toLong())
        }
        val _tmpSide: PainSide? = entity.side
        if (_tmpSide == null) {
          statement.bindNull(7)
        } else {
          // Stores the constant name, e.g. PainSide.BILATERAL becomes "BILATERAL", the exact text
          // stringToPainSide accepts when the row is read back.
          statement.bindText(7, painSideToString(_tmpSide))
        }
        val _tmpPostAttackFeeling: String? = entity.postAttackFeeling
        if (_tmpPostAttackFeeling == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPostAttackFeeling)
        }
        val _tmpTreatmentEffectiveness: String? = entity.treatmentEffectiveness
        if (_tmpTreatmentEffectiveness == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTreatmentEffectiveness)
        }
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpNotes)
        }
      }
    }
    // Kept separate from the insert adapter because its SQL takes eleven parameters and carries no
    // nullif on the id.
    this.__updateAdapterOfAttack = object : EntityDeleteOrUpdateAdapter<Attack>() {
      // Ten SET values in the same order as the insert, then the id in the WHERE clause. OR ABORT
      // makes a constraint clash fail this statement instead of overwriting another row.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `attacks` SET `id` = ?,`startTimestamp` = ?,`endTimestamp` = ?,`createdAt` = ?,`updatedAt` = ?,`overallIntensity` = ?,`side` = ?,`postAttackFeeling` = ?,`treatmentEffectiveness` = ?,`notes` = ? WHERE `id` = ?"

      // Binds the same ten values in the same positions as the insert adapter, plus the key at
      // position 11; the two bind methods must change together.
      protected override fun bind(statement: SQLiteStatement, entity: Attack) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.startTimestamp)
        val _tmpEndTimestamp: Long? = entity.endTimestamp
        if (_tmpEndTimestamp == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndTimestamp)
        }
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        val _tmpOverallIntensity: Int? = entity.overallIntensity
        if (_tmpOverallIntensity == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpOverallIntensity.toLong())
        }
        val _tmpSide: PainSide? = entity.side
        if (_tmpSide == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, painSideToString(_tmpSide))
        }
        val _tmpPostAttackFeeling: String? = entity.postAttackFeeling
        if (_tmpPostAttackFeeling == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPostAttackFeeling)
        }
        val _tmpTreatmentEffectiveness: String? = entity.treatmentEffectiveness
        if (_tmpTreatmentEffectiveness == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTreatmentEffectiveness)
        }
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpNotes)
        }
        // The id goes to both position 1 and position 11, so the SET rewrites id to the value it
        // already matched and the row keeps its key.
        statement.bindLong(11, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction (read-only false, transaction true) and returns the id SQLite
   * reports for the new row, which is the generated one when attack.id was 0; a constraint failure
   * propagates as an exception and nothing is inserted.
   */
  public override suspend fun insert(attack: Attack): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAttack.insertAndReturnId(_connection, attack)
    _result
  }

  /**
   * Also a write transaction; the affected-row count that handle returns is dropped, so callers
   * cannot tell whether any row matched.
   */
  public override suspend fun update(attack: Attack): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAttack.handle(_connection, attack)
  }

  /**
   * Read-only and outside a transaction, since one SELECT needs no snapshot across statements.
   * Returns null when no row has this id.
   */
  public override suspend fun get(id: Long): Attack? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM attacks WHERE id = ?")
    try {
      // Placeholders are numbered from 1; this statement has only the id.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // Columns are looked up by name because SELECT * orders them by the table definition;
      // getColumnIndexOrThrow fails at once if a column such as notes is absent rather than
      // reading the wrong one.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
      val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
      val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
      val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt, "postAttackFeeling")
      val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
          "treatmentEffectiveness")
      val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
      val _result: Attack?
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
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpOverallIntensity: Int?
        if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
          _tmpOverallIntensity = null
        } else {
          // Stored as a 64-bit integer; toInt() keeps only the low 32 bits, so a value outside Int
          // range would wrap.
          _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
        }
        val _tmpSide: PainSide?
        if (_stmt.isNull(_columnIndexOfSide)) {
          _tmpSide = null
        } else {
          // Text that is not one of the four PainSide names makes stringToPainSide throw
          // IllegalArgumentException, which leaves get() after the finally closes the statement.
          _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
        }
        val _tmpPostAttackFeeling: String?
        if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
          _tmpPostAttackFeeling = null
        } else {
          _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
        }
        val _tmpTreatmentEffectiveness: String?
        if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
          _tmpTreatmentEffectiveness = null
        } else {
          _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
        }
        val _tmpNotes: String?
        if (_stmt.isNull(_columnIndexOfNotes)) {
          _tmpNotes = null
        } else {
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
        }
        // Arguments are passed by position, so their order must match the Attack constructor's
        // parameter order.
        _result =
            Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
      } else {
        _result = null
      }
      _result
    } finally {
      // Runs on every path, including a thrown conversion error, so the prepared statement is
      // released before performSuspending is done with the connection.
      _stmt.close()
    }
  }

  /**
   * Returns one row whose endTimestamp is NULL, or null when every attack has an end time; the
   * same query backs observeActive and observeActiveDetails.
   */
  public override suspend fun getActive(): Attack? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM attacks WHERE endTimestamp IS NULL LIMIT 1")
    try {
      // Same name-based index lookup as get(); nothing is bound because this query has no
      // parameters.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
      val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
      val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
      val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt, "postAttackFeeling")
      val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
          "treatmentEffectiveness")
      val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
      val _result: Attack?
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
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpOverallIntensity: Int?
        if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
          _tmpOverallIntensity = null
        } else {
          _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
        }
        val _tmpSide: PainSide?
        if (_stmt.isNull(_columnIndexOfSide)) {
          _tmpSide = null
        } else {
          _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
        }
        val _tmpPostAttackFeeling: String?
        if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
          _tmpPostAttackFeeling = null
        } else {
          _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
        }
        val _tmpTreatmentEffectiveness: String?
        if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
          _tmpTreatmentEffectiveness = null
        } else {
          _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
        }
        val _tmpNotes: String?
        if (_stmt.isNull(_columnIndexOfNotes)) {
          _tmpNotes = null
        } else {
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
        }
        _result =
            Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The flow from createFlow runs this block when collected and again each time the attacks table
   * is invalidated, emitting the current open attack or null. inTransaction is false because the
   * block issues only one query.
   */
  public override fun observeActive(): Flow<Attack?> {
    // Kept in a local so the lambda prepares the same SQL on every re-run.
    val _sql: String = "SELECT * FROM attacks WHERE endTimestamp IS NULL LIMIT 1"
    // Only attacks is observed, so changes to child tables such as intensity_events do not re-emit
    // here; observeActiveDetails watches those.
    return createFlow(__db, false, arrayOf("attacks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
        val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
        val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt,
            "postAttackFeeling")
        val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
            "treatmentEffectiveness")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: Attack?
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
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOverallIntensity: Int?
          if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
            _tmpOverallIntensity = null
          } else {
            _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
          }
          val _tmpSide: PainSide?
          if (_stmt.isNull(_columnIndexOfSide)) {
            _tmpSide = null
          } else {
            _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
          }
          val _tmpPostAttackFeeling: String?
          if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
            _tmpPostAttackFeeling = null
          } else {
            _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
          }
          val _tmpTreatmentEffectiveness: String?
          if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
            _tmpTreatmentEffectiveness = null
          } else {
            _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _result =
              Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed on each run of the block; the next invalidation prepares a new statement.
        _stmt.close()
      }
    }
  }

  /**
   * Like observeActive but also returns every child row of the open attack. All six tables are
   * observed, so adding a peak or ending an oxygen session re-emits, and inTransaction = true
   * makes the parent query and the five child queries read one consistent state.
   */
  public override fun observeActiveDetails(): Flow<AttackDetails?> {
    val _sql: String = "SELECT * FROM attacks WHERE endTimestamp IS NULL LIMIT 1"
    return createFlow(__db, true,
        arrayOf("peak_events","intensity_events","oxygen_sessions","treatment_events","pain_locations","attacks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
        val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
        val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt,
            "postAttackFeeling")
        val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
            "treatmentEffectiveness")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        // One map per relation, keyed by attack id; each value is the list the matching fetch
        // method appends child rows to, and that same list object ends up inside AttackDetails.
        val _collectionPeakEvents: LongSparseArray<MutableList<PeakEvent>> = LongSparseArray()
        val _collectionIntensityEvents: LongSparseArray<MutableList<IntensityEvent>> = LongSparseArray()
        val _collectionOxygenSessions: LongSparseArray<MutableList<OxygenSession>> = LongSparseArray()
        val _collectionTreatmentEvents: LongSparseArray<MutableList<TreatmentEvent>> = LongSparseArray()
        val _collectionPainLocations: LongSparseArray<MutableList<PainLocation>> = LongSparseArray()
        // First pass: walks the parent rows only to register their ids. With zero rows the maps
        // stay empty and every fetch returns at once; with one row each map gets one entry.
        while (_stmt.step()) {
          // Each map reads the id again from the current row; all five reads return the same
          // value.
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          // The guard keeps an already-registered list if an id were seen twice, so children are
          // never split across two lists.
          if (!_collectionPeakEvents.containsKey(_key)) {
            // An empty list is put before any fetch, so an attack with no peak events still ends
            // up with an empty list rather than a missing entry.
            _collectionPeakEvents.put(_key, mutableListOf())
          }
          val _key_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionIntensityEvents.containsKey(_key_1)) {
            _collectionIntensityEvents.put(_key_1, mutableListOf())
          }
          val _key_2: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionOxygenSessions.containsKey(_key_2)) {
            _collectionOxygenSessions.put(_key_2, mutableListOf())
          }
          val _key_3: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionTreatmentEvents.containsKey(_key_3)) {
            _collectionTreatmentEvents.put(_key_3, mutableListOf())
          }
          val _key_4: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionPainLocations.containsKey(_key_4)) {
            _collectionPainLocations.put(_key_4, mutableListOf())
          }
        }
        // Rewinds the statement to before its first row so the second pass can step over the same
        // result again.
        _stmt.reset()
        // The five fetches must finish before the second pass, because the second pass reads the
        // lists they fill. Each prepares its own query on this connection, inside the transaction
        // createFlow opened.
        __fetchRelationshippeakEventsAsfrBelsariaAvfpulseDataModelPeakEvent(_connection,
            _collectionPeakEvents)
        __fetchRelationshipintensityEventsAsfrBelsariaAvfpulseDataModelIntensityEvent(_connection,
            _collectionIntensityEvents)
        __fetchRelationshipoxygenSessionsAsfrBelsariaAvfpulseDataModelOxygenSession(_connection,
            _collectionOxygenSessions)
        __fetchRelationshiptreatmentEventsAsfrBelsariaAvfpulseDataModelTreatmentEvent(_connection,
            _collectionTreatmentEvents)
        __fetchRelationshippainLocationsAsfrBelsariaAvfpulseDataModelPainLocation(_connection,
            _collectionPainLocations)
        val _result: AttackDetails?
        if (_stmt.step()) {
          // Parent columns are decoded exactly as in getActive(), then combined with the five
          // filled lists.
          val _tmpAttack: Attack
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
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOverallIntensity: Int?
          if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
            _tmpOverallIntensity = null
          } else {
            _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
          }
          val _tmpSide: PainSide?
          if (_stmt.isNull(_columnIndexOfSide)) {
            _tmpSide = null
          } else {
            _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
          }
          val _tmpPostAttackFeeling: String?
          if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
            _tmpPostAttackFeeling = null
          } else {
            _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
          }
          val _tmpTreatmentEffectiveness: String?
          if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
            _tmpTreatmentEffectiveness = null
          } else {
            _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _tmpAttack =
              Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
          val _tmpPeakEventsCollection: MutableList<PeakEvent>
          val _key_5: Long = _stmt.getLong(_columnIndexOfId)
          // The first pass put an entry for every id it saw, so this lookup finds a list; the
          // error branch runs only if the row now read has an id the first pass did not register.
          val _item: MutableList<PeakEvent>? = _collectionPeakEvents.get(_key_5)
          if (_item == null) {
            // error() throws IllegalStateException with this message, ending the emission with a
            // failure instead of returning partial details.
            error("Required value was null.")
          } else {
            _tmpPeakEventsCollection = _item
          }
          val _tmpIntensityEventsCollection: MutableList<IntensityEvent>
          val _key_6: Long = _stmt.getLong(_columnIndexOfId)
          val _item_1: MutableList<IntensityEvent>? = _collectionIntensityEvents.get(_key_6)
          if (_item_1 == null) {
            error("Required value was null.")
          } else {
            _tmpIntensityEventsCollection = _item_1
          }
          val _tmpOxygenSessionsCollection: MutableList<OxygenSession>
          val _key_7: Long = _stmt.getLong(_columnIndexOfId)
          val _item_2: MutableList<OxygenSession>? = _collectionOxygenSessions.get(_key_7)
          if (_item_2 == null) {
            error("Required value was null.")
          } else {
            _tmpOxygenSessionsCollection = _item_2
          }
          val _tmpTreatmentEventsCollection: MutableList<TreatmentEvent>
          val _key_8: Long = _stmt.getLong(_columnIndexOfId)
          val _item_3: MutableList<TreatmentEvent>? = _collectionTreatmentEvents.get(_key_8)
          if (_item_3 == null) {
            error("Required value was null.")
          } else {
            _tmpTreatmentEventsCollection = _item_3
          }
          val _tmpPainLocationsCollection: MutableList<PainLocation>
          val _key_9: Long = _stmt.getLong(_columnIndexOfId)
          val _item_4: MutableList<PainLocation>? = _collectionPainLocations.get(_key_9)
          if (_item_4 == null) {
            error("Required value was null.")
          } else {
            _tmpPainLocationsCollection = _item_4
          }
          // AttackDetails receives the very lists the fetch methods appended to; the order of
          // their elements is the order SQLite returned the child rows in, as the child queries
          // have no ORDER BY.
          _result =
              AttackDetails(_tmpAttack,_tmpPeakEventsCollection,_tmpIntensityEventsCollection,_tmpOxygenSessionsCollection,_tmpTreatmentEventsCollection,_tmpPainLocationsCollection)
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
   * Emits the most recently ended attack: only rows with an endTimestamp, latest end first, and on
   * a tie the larger id. E.g. rows (id 3, end 5000) and (id 5, end 5000) give id 5; with no ended
   * attack the flow emits null.
   */
  public override fun observeLastCompleted(): Flow<Attack?> {
    val _sql: String = "SELECT * FROM attacks WHERE endTimestamp IS NOT NULL ORDER BY endTimestamp DESC, id DESC LIMIT 1"
    // Observes only attacks, since the query touches no other table.
    return createFlow(__db, false, arrayOf("attacks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
        val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
        val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt,
            "postAttackFeeling")
        val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
            "treatmentEffectiveness")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        // A single step suffices because of LIMIT 1; with no ended attack the result is null.
        val _result: Attack?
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
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOverallIntensity: Int?
          if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
            _tmpOverallIntensity = null
          } else {
            _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
          }
          val _tmpSide: PainSide?
          if (_stmt.isNull(_columnIndexOfSide)) {
            _tmpSide = null
          } else {
            _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
          }
          val _tmpPostAttackFeeling: String?
          if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
            _tmpPostAttackFeeling = null
          } else {
            _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
          }
          val _tmpTreatmentEffectiveness: String?
          if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
            _tmpTreatmentEffectiveness = null
          } else {
            _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _result =
              Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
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
   * One-shot form of observeDetails: read-only (true) but inside a transaction (true), so the
   * parent row and all five child queries see the same data even if a write lands between them.
   * Returns null when no attack has this id.
   */
  public override suspend fun details(id: Long): AttackDetails? = performSuspending(__db, true, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM attacks WHERE id = ?")
    try {
      var _argIndex: Int = 1
      // Bound once before the first pass; SQLite keeps bindings across reset(), so the second pass
      // reads the same filtered row without binding again.
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
      val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
      val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
      val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt, "postAttackFeeling")
      val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
          "treatmentEffectiveness")
      val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
      val _collectionPeakEvents: LongSparseArray<MutableList<PeakEvent>> = LongSparseArray()
      val _collectionIntensityEvents: LongSparseArray<MutableList<IntensityEvent>> = LongSparseArray()
      val _collectionOxygenSessions: LongSparseArray<MutableList<OxygenSession>> = LongSparseArray()
      val _collectionTreatmentEvents: LongSparseArray<MutableList<TreatmentEvent>> = LongSparseArray()
      val _collectionPainLocations: LongSparseArray<MutableList<PainLocation>> = LongSparseArray()
      // Registers the id of the matched row; with no match the maps stay empty and each fetch
      // returns straight away.
      while (_stmt.step()) {
        val _key: Long = _stmt.getLong(_columnIndexOfId)
        if (!_collectionPeakEvents.containsKey(_key)) {
          _collectionPeakEvents.put(_key, mutableListOf())
        }
        val _key_1: Long = _stmt.getLong(_columnIndexOfId)
        if (!_collectionIntensityEvents.containsKey(_key_1)) {
          _collectionIntensityEvents.put(_key_1, mutableListOf())
        }
        val _key_2: Long = _stmt.getLong(_columnIndexOfId)
        if (!_collectionOxygenSessions.containsKey(_key_2)) {
          _collectionOxygenSessions.put(_key_2, mutableListOf())
        }
        val _key_3: Long = _stmt.getLong(_columnIndexOfId)
        if (!_collectionTreatmentEvents.containsKey(_key_3)) {
          _collectionTreatmentEvents.put(_key_3, mutableListOf())
        }
        val _key_4: Long = _stmt.getLong(_columnIndexOfId)
        if (!_collectionPainLocations.containsKey(_key_4)) {
          _collectionPainLocations.put(_key_4, mutableListOf())
        }
      }
      // Without this rewind the statement would stay past its last row, the second step() would
      // return false and the result would always be null.
      _stmt.reset()
      __fetchRelationshippeakEventsAsfrBelsariaAvfpulseDataModelPeakEvent(_connection,
          _collectionPeakEvents)
      __fetchRelationshipintensityEventsAsfrBelsariaAvfpulseDataModelIntensityEvent(_connection,
          _collectionIntensityEvents)
      __fetchRelationshipoxygenSessionsAsfrBelsariaAvfpulseDataModelOxygenSession(_connection,
          _collectionOxygenSessions)
      __fetchRelationshiptreatmentEventsAsfrBelsariaAvfpulseDataModelTreatmentEvent(_connection,
          _collectionTreatmentEvents)
      __fetchRelationshippainLocationsAsfrBelsariaAvfpulseDataModelPainLocation(_connection,
          _collectionPainLocations)
      val _result: AttackDetails?
      if (_stmt.step()) {
        val _tmpAttack: Attack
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
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpOverallIntensity: Int?
        if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
          _tmpOverallIntensity = null
        } else {
          _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
        }
        val _tmpSide: PainSide?
        if (_stmt.isNull(_columnIndexOfSide)) {
          _tmpSide = null
        } else {
          _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
        }
        val _tmpPostAttackFeeling: String?
        if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
          _tmpPostAttackFeeling = null
        } else {
          _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
        }
        val _tmpTreatmentEffectiveness: String?
        if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
          _tmpTreatmentEffectiveness = null
        } else {
          _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
        }
        val _tmpNotes: String?
        if (_stmt.isNull(_columnIndexOfNotes)) {
          _tmpNotes = null
        } else {
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
        }
        _tmpAttack =
            Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
        val _tmpPeakEventsCollection: MutableList<PeakEvent>
        val _key_5: Long = _stmt.getLong(_columnIndexOfId)
        // The list is found by reading the id again rather than carrying it from the first pass;
        // both passes read the same row, so the keys match.
        val _item: MutableList<PeakEvent>? = _collectionPeakEvents.get(_key_5)
        if (_item == null) {
          error("Required value was null.")
        } else {
          _tmpPeakEventsCollection = _item
        }
        val _tmpIntensityEventsCollection: MutableList<IntensityEvent>
        val _key_6: Long = _stmt.getLong(_columnIndexOfId)
        val _item_1: MutableList<IntensityEvent>? = _collectionIntensityEvents.get(_key_6)
        if (_item_1 == null) {
          error("Required value was null.")
        } else {
          _tmpIntensityEventsCollection = _item_1
        }
        val _tmpOxygenSessionsCollection: MutableList<OxygenSession>
        val _key_7: Long = _stmt.getLong(_columnIndexOfId)
        val _item_2: MutableList<OxygenSession>? = _collectionOxygenSessions.get(_key_7)
        if (_item_2 == null) {
          error("Required value was null.")
        } else {
          _tmpOxygenSessionsCollection = _item_2
        }
        val _tmpTreatmentEventsCollection: MutableList<TreatmentEvent>
        val _key_8: Long = _stmt.getLong(_columnIndexOfId)
        val _item_3: MutableList<TreatmentEvent>? = _collectionTreatmentEvents.get(_key_8)
        if (_item_3 == null) {
          error("Required value was null.")
        } else {
          _tmpTreatmentEventsCollection = _item_3
        }
        val _tmpPainLocationsCollection: MutableList<PainLocation>
        val _key_9: Long = _stmt.getLong(_columnIndexOfId)
        val _item_4: MutableList<PainLocation>? = _collectionPainLocations.get(_key_9)
        if (_item_4 == null) {
          error("Required value was null.")
        } else {
          _tmpPainLocationsCollection = _item_4
        }
        // Reached only when the row exists; otherwise null goes back to the caller and the filled
        // maps are dropped.
        _result =
            AttackDetails(_tmpAttack,_tmpPeakEventsCollection,_tmpIntensityEventsCollection,_tmpOxygenSessionsCollection,_tmpTreatmentEventsCollection,_tmpPainLocationsCollection)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Flow form of details(id): observes all six tables and re-emits on any change to them,
   * including changes to other attacks' rows, since invalidation is per table. After delete(id)
   * the next emission is null.
   */
  public override fun observeDetails(id: Long): Flow<AttackDetails?> {
    val _sql: String = "SELECT * FROM attacks WHERE id = ?"
    return createFlow(__db, true,
        arrayOf("peak_events","intensity_events","oxygen_sessions","treatment_events","pain_locations","attacks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // id is captured by the lambda and bound afresh on every re-run, because each run prepares
        // a new statement.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOverallIntensity: Int = getColumnIndexOrThrow(_stmt, "overallIntensity")
        val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
        val _columnIndexOfPostAttackFeeling: Int = getColumnIndexOrThrow(_stmt,
            "postAttackFeeling")
        val _columnIndexOfTreatmentEffectiveness: Int = getColumnIndexOrThrow(_stmt,
            "treatmentEffectiveness")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _collectionPeakEvents: LongSparseArray<MutableList<PeakEvent>> = LongSparseArray()
        val _collectionIntensityEvents: LongSparseArray<MutableList<IntensityEvent>> = LongSparseArray()
        val _collectionOxygenSessions: LongSparseArray<MutableList<OxygenSession>> = LongSparseArray()
        val _collectionTreatmentEvents: LongSparseArray<MutableList<TreatmentEvent>> = LongSparseArray()
        val _collectionPainLocations: LongSparseArray<MutableList<PainLocation>> = LongSparseArray()
        // Same two-pass scheme as details(); this loop registers the single matching id, if any.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionPeakEvents.containsKey(_key)) {
            _collectionPeakEvents.put(_key, mutableListOf())
          }
          val _key_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionIntensityEvents.containsKey(_key_1)) {
            _collectionIntensityEvents.put(_key_1, mutableListOf())
          }
          val _key_2: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionOxygenSessions.containsKey(_key_2)) {
            _collectionOxygenSessions.put(_key_2, mutableListOf())
          }
          val _key_3: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionTreatmentEvents.containsKey(_key_3)) {
            _collectionTreatmentEvents.put(_key_3, mutableListOf())
          }
          val _key_4: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionPainLocations.containsKey(_key_4)) {
            _collectionPainLocations.put(_key_4, mutableListOf())
          }
        }
        // The fetch methods use statements of their own, so this statement's position is not moved
        // between this reset and the next step().
        _stmt.reset()
        __fetchRelationshippeakEventsAsfrBelsariaAvfpulseDataModelPeakEvent(_connection,
            _collectionPeakEvents)
        __fetchRelationshipintensityEventsAsfrBelsariaAvfpulseDataModelIntensityEvent(_connection,
            _collectionIntensityEvents)
        __fetchRelationshipoxygenSessionsAsfrBelsariaAvfpulseDataModelOxygenSession(_connection,
            _collectionOxygenSessions)
        __fetchRelationshiptreatmentEventsAsfrBelsariaAvfpulseDataModelTreatmentEvent(_connection,
            _collectionTreatmentEvents)
        __fetchRelationshippainLocationsAsfrBelsariaAvfpulseDataModelPainLocation(_connection,
            _collectionPainLocations)
        val _result: AttackDetails?
        if (_stmt.step()) {
          val _tmpAttack: Attack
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
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOverallIntensity: Int?
          if (_stmt.isNull(_columnIndexOfOverallIntensity)) {
            _tmpOverallIntensity = null
          } else {
            _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
          }
          val _tmpSide: PainSide?
          if (_stmt.isNull(_columnIndexOfSide)) {
            _tmpSide = null
          } else {
            _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
          }
          val _tmpPostAttackFeeling: String?
          if (_stmt.isNull(_columnIndexOfPostAttackFeeling)) {
            _tmpPostAttackFeeling = null
          } else {
            _tmpPostAttackFeeling = _stmt.getText(_columnIndexOfPostAttackFeeling)
          }
          val _tmpTreatmentEffectiveness: String?
          if (_stmt.isNull(_columnIndexOfTreatmentEffectiveness)) {
            _tmpTreatmentEffectiveness = null
          } else {
            _tmpTreatmentEffectiveness = _stmt.getText(_columnIndexOfTreatmentEffectiveness)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _tmpAttack =
              Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
          val _tmpPeakEventsCollection: MutableList<PeakEvent>
          val _key_5: Long = _stmt.getLong(_columnIndexOfId)
          val _item: MutableList<PeakEvent>? = _collectionPeakEvents.get(_key_5)
          if (_item == null) {
            error("Required value was null.")
          } else {
            _tmpPeakEventsCollection = _item
          }
          val _tmpIntensityEventsCollection: MutableList<IntensityEvent>
          val _key_6: Long = _stmt.getLong(_columnIndexOfId)
          val _item_1: MutableList<IntensityEvent>? = _collectionIntensityEvents.get(_key_6)
          if (_item_1 == null) {
            error("Required value was null.")
          } else {
            _tmpIntensityEventsCollection = _item_1
          }
          val _tmpOxygenSessionsCollection: MutableList<OxygenSession>
          val _key_7: Long = _stmt.getLong(_columnIndexOfId)
          val _item_2: MutableList<OxygenSession>? = _collectionOxygenSessions.get(_key_7)
          if (_item_2 == null) {
            error("Required value was null.")
          } else {
            _tmpOxygenSessionsCollection = _item_2
          }
          val _tmpTreatmentEventsCollection: MutableList<TreatmentEvent>
          val _key_8: Long = _stmt.getLong(_columnIndexOfId)
          val _item_3: MutableList<TreatmentEvent>? = _collectionTreatmentEvents.get(_key_8)
          if (_item_3 == null) {
            error("Required value was null.")
          } else {
            _tmpTreatmentEventsCollection = _item_3
          }
          val _tmpPainLocationsCollection: MutableList<PainLocation>
          val _key_9: Long = _stmt.getLong(_columnIndexOfId)
          val _item_4: MutableList<PainLocation>? = _collectionPainLocations.get(_key_9)
          if (_item_4 == null) {
            error("Required value was null.")
          } else {
            _tmpPainLocationsCollection = _item_4
          }
          _result =
              AttackDetails(_tmpAttack,_tmpPeakEventsCollection,_tmpIntensityEventsCollection,_tmpOxygenSessionsCollection,_tmpTreatmentEventsCollection,_tmpPainLocationsCollection)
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
   * Lists summaries of attacks whose startTimestamp falls in the half-open range [fromInclusive,
   * toExclusive), newest start first and larger id first on a tie. E.g. from = 1000, to = 2000
   * includes a start of 1000 but not one of 2000. Each figure comes from a correlated subquery per
   * attack, so no child rows are loaded.
   */
  public override fun observeSummaries(fromInclusive: Long, toExclusive: Long): Flow<List<AttackSummary>> {
    // maxIntensity is NULL when an attack has no intensity events, while the COUNT columns give 0.
    // completedOxygenMillis sums only closed sessions, COALESCE turning none into 0; e.g. sessions
    // 100–400 and 500–open give 300, and the open one sets hasActiveOxygen to 1.
    // lastImijectTimestamp considers only rows with treatmentType 'IMIJECT'.
    val _sql: String =
        "\n        SELECT a.id, a.startTimestamp, a.endTimestamp,\n          (SELECT MAX(value) FROM intensity_events WHERE attackId = a.id) AS maxIntensity,\n          (SELECT COUNT(*) FROM peak_events WHERE attackId = a.id) AS peakCount,\n          (SELECT COALESCE(SUM(endTimestamp - startTimestamp), 0)\n             FROM oxygen_sessions WHERE attackId = a.id AND endTimestamp IS NOT NULL) AS completedOxygenMillis,\n          EXISTS(SELECT 1 FROM oxygen_sessions WHERE attackId = a.id AND endTimestamp IS NULL) AS hasActiveOxygen,\n          (SELECT COUNT(*) FROM treatment_events WHERE attackId = a.id) AS treatmentCount,\n          (SELECT MAX(timestamp) FROM treatment_events WHERE attackId = a.id AND treatmentType = 'IMIJECT') AS lastImijectTimestamp\n        FROM attacks a WHERE a.startTimestamp >= ? AND a.startTimestamp < ?\n        ORDER BY a.startTimestamp DESC, a.id DESC\n    "
    // pain_locations is left out because the query does not read it; every table the SQL reads is
    // listed, so the summaries re-emit when any of them changes.
    return createFlow(__db, false, arrayOf("intensity_events", "peak_events", "oxygen_sessions",
        "treatment_events", "attacks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions 1 and 2 follow the order of the two ? marks in the WHERE clause, lower bound
        // first.
        _stmt.bindLong(_argIndex, fromInclusive)
        _argIndex = 2
        _stmt.bindLong(_argIndex, toExclusive)
        // Stays empty when no attack starts in the range, so the flow emits an empty list, never
        // null.
        val _result: MutableList<AttackSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttackSummary
          val _tmpId: Long
          // Columns are read by fixed position 0 to 8, matching the order of the SELECT list;
          // adding or moving a selected column means shifting these indexes.
          _tmpId = _stmt.getLong(0)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(1)
          val _tmpEndTimestamp: Long?
          if (_stmt.isNull(2)) {
            _tmpEndTimestamp = null
          } else {
            _tmpEndTimestamp = _stmt.getLong(2)
          }
          val _tmpMaxIntensity: Int?
          if (_stmt.isNull(3)) {
            _tmpMaxIntensity = null
          } else {
            _tmpMaxIntensity = _stmt.getLong(3).toInt()
          }
          val _tmpPeakCount: Int
          // COUNT(*) never returns NULL, so no null check is needed; the same holds for
          // completedOxygenMillis because of COALESCE.
          _tmpPeakCount = _stmt.getLong(4).toInt()
          val _tmpCompletedOxygenMillis: Long
          _tmpCompletedOxygenMillis = _stmt.getLong(5)
          val _tmpHasActiveOxygen: Boolean
          val _tmp: Int
          // EXISTS yields 0 or 1; any nonzero value is read as true.
          _tmp = _stmt.getLong(6).toInt()
          _tmpHasActiveOxygen = _tmp != 0
          val _tmpTreatmentCount: Int
          _tmpTreatmentCount = _stmt.getLong(7).toInt()
          val _tmpLastImijectTimestamp: Long?
          if (_stmt.isNull(8)) {
            _tmpLastImijectTimestamp = null
          } else {
            _tmpLastImijectTimestamp = _stmt.getLong(8)
          }
          _item =
              AttackSummary(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpMaxIntensity,_tmpPeakCount,_tmpCompletedOxygenMillis,_tmpHasActiveOxygen,_tmpTreatmentCount,_tmpLastImijectTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the attack row in a write transaction; an unknown id deletes nothing and raises no
   * error.
   */
  public override suspend fun delete(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM attacks WHERE id = ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A single step() executes the DELETE; it produces no rows, so its return value is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills each list in _map with the peak_events rows whose attackId equals its key. An empty map
   * issues no query. More than 999 keys are split by recursiveFetchLongSparseArray into smaller
   * maps, each passed back into this method, so one IN list never binds more than 999 parameters.
   */
  private fun __fetchRelationshippeakEventsAsfrBelsariaAvfpulseDataModelPeakEvent(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<PeakEvent>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshippeakEventsAsfrBelsariaAvfpulseDataModelPeakEvent(_connection,
            _tmpMap)
      }
      return
    }
    // Builds SELECT ... IN (?,?,...) with one placeholder per key; e.g. keys 4 and 9 give IN
    // (?,?), bound as 4 then 9.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`attackId`,`timestamp`,`intensityAtTime`,`pressDurationMs` FROM `peak_events` WHERE `attackId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the map's index order starting at parameter 1, matching the placeholders
    // one for one.
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // attackId is found by name so each child row can be routed to its parent's list;
      // getColumnIndex gives -1 if it is absent, in which case the lists stay as they are and the
      // finally still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "attackId")
      if (_itemKeyIndex == -1) {
        return
      }
      // Fixed indexes are enough here because the SELECT names its five columns explicitly in this
      // order.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAttackId: Int = 1
      val _columnIndexOfTimestamp: Int = 2
      val _columnIndexOfIntensityAtTime: Int = 3
      val _columnIndexOfPressDurationMs: Int = 4
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // The IN filter returns only keys from the map, so a list is found; the null check skips a
        // row otherwise.
        val _tmpRelation: MutableList<PeakEvent>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: PeakEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIntensityAtTime: Int?
          if (_stmt.isNull(_columnIndexOfIntensityAtTime)) {
            _tmpIntensityAtTime = null
          } else {
            // intensityAtTime and pressDurationMs may be NULL and stay null in PeakEvent.
            _tmpIntensityAtTime = _stmt.getLong(_columnIndexOfIntensityAtTime).toInt()
          }
          val _tmpPressDurationMs: Long?
          if (_stmt.isNull(_columnIndexOfPressDurationMs)) {
            _tmpPressDurationMs = null
          } else {
            _tmpPressDurationMs = _stmt.getLong(_columnIndexOfPressDurationMs)
          }
          _item_1 =
              PeakEvent(_tmpId,_tmpAttackId,_tmpTimestamp,_tmpIntensityAtTime,_tmpPressDurationMs)
          // Appends to the shared list, so the caller sees the rows without any return value.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same batching as the peak-event fetch, for intensity_events; each column here is read without
   * an isNull check.
   */
  private fun __fetchRelationshipintensityEventsAsfrBelsariaAvfpulseDataModelIntensityEvent(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<IntensityEvent>>) {
    if (_map.isEmpty()) {
      return
    }
    // Above 999 keys the map is split, since SQLite limits how many ? parameters one statement may
    // bind.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipintensityEventsAsfrBelsariaAvfpulseDataModelIntensityEvent(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`attackId`,`timestamp`,`value` FROM `intensity_events` WHERE `attackId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "attackId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAttackId: Int = 1
      val _columnIndexOfTimestamp: Int = 2
      val _columnIndexOfValue: Int = 3
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<IntensityEvent>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: IntensityEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpValue: Int
          _tmpValue = _stmt.getLong(_columnIndexOfValue).toInt()
          _item_1 = IntensityEvent(_tmpId,_tmpAttackId,_tmpTimestamp,_tmpValue)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Loads oxygen sessions for the keyed attacks; an open session keeps a null endTimestamp, the
   * same condition observeSummaries uses for hasActiveOxygen.
   */
  private fun __fetchRelationshipoxygenSessionsAsfrBelsariaAvfpulseDataModelOxygenSession(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<OxygenSession>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipoxygenSessionsAsfrBelsariaAvfpulseDataModelOxygenSession(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`attackId`,`startTimestamp`,`endTimestamp`,`flowRateLpm` FROM `oxygen_sessions` WHERE `attackId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "attackId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAttackId: Int = 1
      val _columnIndexOfStartTimestamp: Int = 2
      val _columnIndexOfEndTimestamp: Int = 3
      val _columnIndexOfFlowRateLpm: Int = 4
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<OxygenSession>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: OxygenSession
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
            // flowRateLpm is the only floating-point column read here, so it uses getDouble; NULL
            // stays null.
            _tmpFlowRateLpm = _stmt.getDouble(_columnIndexOfFlowRateLpm)
          }
          _item_1 =
              OxygenSession(_tmpId,_tmpAttackId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpFlowRateLpm)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Loads treatment events per attack; treatmentType is kept as plain text, not converted to an
   * enum, so any stored value is passed through unchanged.
   */
  private fun __fetchRelationshiptreatmentEventsAsfrBelsariaAvfpulseDataModelTreatmentEvent(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<TreatmentEvent>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshiptreatmentEventsAsfrBelsariaAvfpulseDataModelTreatmentEvent(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`attackId`,`timestamp`,`treatmentType`,`optionalNote`,`recordedName` FROM `treatment_events` WHERE `attackId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "attackId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAttackId: Int = 1
      val _columnIndexOfTimestamp: Int = 2
      val _columnIndexOfTreatmentType: Int = 3
      val _columnIndexOfOptionalNote: Int = 4
      val _columnIndexOfRecordedName: Int = 5
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<TreatmentEvent>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: TreatmentEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpTreatmentType: String
          // Non-null String in TreatmentEvent, so it is read without an isNull check.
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
          _item_1 =
              TreatmentEvent(_tmpId,_tmpAttackId,_tmpTimestamp,_tmpTreatmentType,_tmpOptionalNote,_tmpRecordedName)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Loads pain locations per attack, converting the stored zone and side text back to enums.
   */
  private fun __fetchRelationshippainLocationsAsfrBelsariaAvfpulseDataModelPainLocation(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<PainLocation>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshippainLocationsAsfrBelsariaAvfpulseDataModelPainLocation(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Only four columns; zone and side arrive as text and are converted below.
    _stringBuilder.append("SELECT `id`,`attackId`,`zone`,`side` FROM `pain_locations` WHERE `attackId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "attackId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAttackId: Int = 1
      val _columnIndexOfZone: Int = 2
      val _columnIndexOfSide: Int = 3
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<PainLocation>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: PainLocation
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          val _tmpZone: PainZone
          // zone is required and converted by stringToPainZone, which throws on any name it does
          // not list; the exception passes through the finally, which closes the statement, and
          // fails the whole detail read.
          _tmpZone = stringToPainZone(_stmt.getText(_columnIndexOfZone))
          val _tmpSide: PainSide?
          if (_stmt.isNull(_columnIndexOfSide)) {
            _tmpSide = null
          } else {
            // side may be NULL and is stored the same way as Attack.side.
            _tmpSide = stringToPainSide(_stmt.getText(_columnIndexOfSide))
          }
          _item_1 = PainLocation(_tmpId,_tmpAttackId,_tmpZone,_tmpSide)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the enum as its constant name. The when is exhaustive over PainSide, so adding a
   * constant fails compilation until a branch is added here and in stringToPainSide.
   */
  private fun painSideToString(value: PainSide): String {
    val _result: String = when (value) {
      PainSide.LEFT -> "LEFT"
      PainSide.RIGHT -> "RIGHT"
      PainSide.BILATERAL -> "BILATERAL"
      PainSide.OTHER -> "OTHER"
    }
    return _result
  }

  /**
   * Inverse of painSideToString; matching is exact and case-sensitive, so "left" or a trailing
   * space throws IllegalArgumentException naming the value.
   */
  private fun stringToPainSide(value: String): PainSide = when (value) {
    "LEFT" -> PainSide.LEFT
    "RIGHT" -> PainSide.RIGHT
    "BILATERAL" -> PainSide.BILATERAL
    "OTHER" -> PainSide.OTHER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + value)
  }

  /**
   * Maps stored zone names to PainZone constants; each branch text equals its constant's name,
   * e.g. "REAR_MID_NAPE" gives PainZone.REAR_MID_NAPE, and any other text throws
   * IllegalArgumentException.
   */
  private fun stringToPainZone(value: String): PainZone {
    val _result: PainZone = when (value) {
      "SUPRAORBITAL" -> PainZone.SUPRAORBITAL
      "TEMPLE" -> PainZone.TEMPLE
      "EYE" -> PainZone.EYE
      "CHEEKBONE" -> PainZone.CHEEKBONE
      "UPPER_JAW" -> PainZone.UPPER_JAW
      "NOSE" -> PainZone.NOSE
      "CHEEK" -> PainZone.CHEEK
      "LOWER_JAW" -> PainZone.LOWER_JAW
      "EAR" -> PainZone.EAR
      "JAW" -> PainZone.JAW
      "FOREHEAD" -> PainZone.FOREHEAD
      "REAR_OCCIPITAL" -> PainZone.REAR_OCCIPITAL
      "REAR_SKULL_BASE" -> PainZone.REAR_SKULL_BASE
      "REAR_UPPER_NAPE" -> PainZone.REAR_UPPER_NAPE
      "REAR_MID_NAPE" -> PainZone.REAR_MID_NAPE
      "REAR_LOWER_NAPE" -> PainZone.REAR_LOWER_NAPE
      "REAR_UPPER_LATERAL_NECK" -> PainZone.REAR_UPPER_LATERAL_NECK
      "REAR_LOWER_LATERAL_NECK" -> PainZone.REAR_LOWER_LATERAL_NECK
      "REAR_UPPER_LATERAL_SCALP" -> PainZone.REAR_UPPER_LATERAL_SCALP
      "REAR_LOWER_LATERAL_SCALP" -> PainZone.REAR_LOWER_LATERAL_SCALP
      "REAR_UPPER_SCALP" -> PainZone.REAR_UPPER_SCALP
      "REAR_MID_SCALP" -> PainZone.REAR_MID_SCALP
      "SCALP" -> PainZone.SCALP
      "OTHER" -> PainZone.OTHER
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + value)
    }
    return _result
  }

  public companion object {
    /**
     * Returns an empty list: the enum conversions are private functions of this class, so no
     * converter classes need to be supplied to the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

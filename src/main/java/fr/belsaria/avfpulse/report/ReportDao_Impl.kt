/*
 * Reads the data for a report over a time window, from inclusive to until exclusive, from a Room
 * database: attacks with all their child rows, the supplements of those attacks, and background
 * pain episodes with their locations. attacks and background each step their main query twice on
 * one statement. A first pass records every parent id in LongSparseArray maps holding empty lists.
 * Between the passes the fetch helpers fill those lists with one IN query per child table, and the
 * second pass builds the result objects, taking each id's lists from the maps. Zone and side text
 * is turned into enums by the two top-level functions at the end, which throw on unknown text.
 */
package fr.belsaria.avfpulse.report

import androidx.collection.LongSparseArray
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.local.BackgroundPainDetails
import fr.belsaria.avfpulse.data.model.AfterState
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.BackgroundPainLocation
import fr.belsaria.avfpulse.data.model.BeforeState
import fr.belsaria.avfpulse.data.model.ContextTag
import fr.belsaria.avfpulse.data.model.FollowUpConverters
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.OxygenSession
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.TreatmentEvent

import kotlin.reflect.KClass

/**
 * Implements ReportDao on top of the given RoomDatabase. Every query goes through
 * performSuspending on __db, and the only state kept between calls is the converter instance
 * below.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_ELSE_IN_WHEN")
public class ReportDao_Impl(
  private val __db: RoomDatabase,
) : ReportDao {
  /**
   * Created once per DAO and used only by supplements to turn the contexts, before and after text
   * columns into sets; it is built here rather than supplied from outside, which matches
   * getRequiredConverters listing nothing.
   */
  private val __followUpConverters: FollowUpConverters = FollowUpConverters()

  /**
   * Returns attacks whose startTimestamp lies in the window, oldest first, each wrapped in
   * AttackDetails with its peak events, intensity events, oxygen sessions, treatment events and
   * pain locations. With from = 1000 and until = 2000, attacks starting at 1000 and 1999 are
   * returned and one starting at 2000 is not. An attack with no child rows still appears, with
   * empty lists.
   */
  public override suspend fun attacks(from: Long, until: Long): List<AttackDetails> {
    val _sql: String = "SELECT * FROM attacks WHERE startTimestamp >= ? AND startTimestamp < ? ORDER BY startTimestamp"
    // The first true makes the work read-only and the second runs it inside one transaction, so
    // the parent query, the five child queries and the second pass over the parent query all see
    // the same rows; the checkNotNull calls below rely on that.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1: the first ? gets from, the second gets until.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, until)
        // The query selects *, so each position is looked up by name; a missing column throws
        // before any row is read.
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
        // One map per child relation, keyed by attack id. Each map holds the list that ends up in
        // that attack's AttackDetails, so the fetch helpers and the second pass share the same
        // list objects.
        val _collectionPeakEvents: LongSparseArray<MutableList<PeakEvent>> =
            LongSparseArray<MutableList<PeakEvent>>()
        val _collectionIntensityEvents: LongSparseArray<MutableList<IntensityEvent>> =
            LongSparseArray<MutableList<IntensityEvent>>()
        val _collectionOxygenSessions: LongSparseArray<MutableList<OxygenSession>> =
            LongSparseArray<MutableList<OxygenSession>>()
        val _collectionTreatmentEvents: LongSparseArray<MutableList<TreatmentEvent>> =
            LongSparseArray<MutableList<TreatmentEvent>>()
        val _collectionPainLocations: LongSparseArray<MutableList<PainLocation>> =
            LongSparseArray<MutableList<PainLocation>>()
        // First pass reads only the id. Every attack id gets an empty list in each of the five
        // maps; the containsKey checks keep an existing list if an id were seen twice, so one id's
        // children are never split across two lists.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionPeakEvents.containsKey(_key)) {
            _collectionPeakEvents.put(_key, ArrayList<PeakEvent>())
          }
          val _key_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionIntensityEvents.containsKey(_key_1)) {
            _collectionIntensityEvents.put(_key_1, ArrayList<IntensityEvent>())
          }
          val _key_2: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionOxygenSessions.containsKey(_key_2)) {
            _collectionOxygenSessions.put(_key_2, ArrayList<OxygenSession>())
          }
          val _key_3: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionTreatmentEvents.containsKey(_key_3)) {
            _collectionTreatmentEvents.put(_key_3, ArrayList<TreatmentEvent>())
          }
          val _key_4: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionPainLocations.containsKey(_key_4)) {
            _collectionPainLocations.put(_key_4, ArrayList<PainLocation>())
          }
        }
        // Rewinds the statement so the same query, with the window still bound, can be stepped
        // again from the first row.
        _stmt.reset()
        // Each helper runs its own statement on the same connection while _stmt is paused,
        // appending child rows to the lists made in the first pass. An empty window leaves the
        // maps empty, and every helper then returns at once.
        fetchPeakEvents(_connection, _collectionPeakEvents)
        fetchIntensityEvents(_connection, _collectionIntensityEvents)
        fetchOxygenSessions(_connection, _collectionOxygenSessions)
        fetchTreatmentEvents(_connection, _collectionTreatmentEvents)
        fetchPainLocations(_connection, _collectionPainLocations)
        val _result: MutableList<AttackDetails> = mutableListOf()
        // Second pass builds one Attack per row and pairs it with its five lists, keeping the
        // startTimestamp order of the query.
        while (_stmt.step()) {
          val _tmpAttack: Attack
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          // Each nullable column is checked with isNull first, so a NULL becomes a Kotlin null
          // instead of being read with getLong or getText.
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
            // Stored as an integer and narrowed with toInt, which keeps the low 32 bits, so any
            // value within Int range comes back unchanged.
            _tmpOverallIntensity = _stmt.getLong(_columnIndexOfOverallIntensity).toInt()
          }
          val _tmpSide: PainSide?
          if (_stmt.isNull(_columnIndexOfSide)) {
            _tmpSide = null
          } else {
            // The side is stored as the enum constant's name; text matching no PainSide constant
            // throws IllegalArgumentException and ends the whole query.
            _tmpSide = __PainSide_stringToEnum(_stmt.getText(_columnIndexOfSide))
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
          // Arguments are positional and must follow the order of Attack's constructor parameters.
          _tmpAttack = Attack(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpCreatedAt,_tmpUpdatedAt,_tmpOverallIntensity,_tmpSide,_tmpPostAttackFeeling,_tmpTreatmentEffectiveness,_tmpNotes)
          val _tmpPeakEventsCollection: MutableList<PeakEvent>
          val _key_5: Long = _stmt.getLong(_columnIndexOfId)
          // Cannot be null while both passes see the same rows, because the first pass put a list
          // under every id; if it were null, checkNotNull throws IllegalStateException and the
          // query ends.
          _tmpPeakEventsCollection = checkNotNull(_collectionPeakEvents.get(_key_5))
          val _tmpIntensityEventsCollection: MutableList<IntensityEvent>
          val _key_6: Long = _stmt.getLong(_columnIndexOfId)
          _tmpIntensityEventsCollection = checkNotNull(_collectionIntensityEvents.get(_key_6))
          val _tmpOxygenSessionsCollection: MutableList<OxygenSession>
          val _key_7: Long = _stmt.getLong(_columnIndexOfId)
          _tmpOxygenSessionsCollection = checkNotNull(_collectionOxygenSessions.get(_key_7))
          val _tmpTreatmentEventsCollection: MutableList<TreatmentEvent>
          val _key_8: Long = _stmt.getLong(_columnIndexOfId)
          _tmpTreatmentEventsCollection = checkNotNull(_collectionTreatmentEvents.get(_key_8))
          val _tmpLocationsCollection: MutableList<PainLocation>
          val _key_9: Long = _stmt.getLong(_columnIndexOfId)
          _tmpLocationsCollection = checkNotNull(_collectionPainLocations.get(_key_9))
          _result.add(AttackDetails(_tmpAttack,_tmpPeakEventsCollection,_tmpIntensityEventsCollection,_tmpOxygenSessionsCollection,_tmpTreatmentEventsCollection,_tmpLocationsCollection))
        }
        // Last expression of the block, so it becomes the value performSuspending returns; the
        // finally closes the statement whether this is reached or an exception is thrown.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the supplements of attacks whose startTimestamp lies in the same window used by
   * attacks; the join filters on the attack's start time, so a supplement is included or left out
   * together with its attack. There is no ORDER BY, so the list follows whatever order SQLite
   * yields.
   */
  public override suspend fun supplements(from: Long, until: Long): List<AttackSupplement> {
    val _sql: String =
        "SELECT s.* FROM attack_supplements s JOIN attacks a ON a.id=s.attackId WHERE a.startTimestamp >= ? AND a.startTimestamp < ?"
    // Read-only, with false as the transaction flag, since this is a single query with no second
    // pass or child fetch to keep consistent.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, until)
        // The query selects s.* only, so just the supplement columns are present and are found by
        // name; the attacks columns used in the join are never read.
        val _columnIndexOfAttackId: Int = getColumnIndexOrThrow(_stmt, "attackId")
        val _columnIndexOfContexts: Int = getColumnIndexOrThrow(_stmt, "contexts")
        val _columnIndexOfBefore: Int = getColumnIndexOrThrow(_stmt, "before")
        val _columnIndexOfAfter: Int = getColumnIndexOrThrow(_stmt, "after")
        val _columnIndexOfContextObservation: Int = getColumnIndexOrThrow(_stmt, "contextObservation")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AttackSupplement> = mutableListOf()
        while (_stmt.step()) {
          val _tmpAttackId: Long
          _tmpAttackId = _stmt.getLong(_columnIndexOfAttackId)
          // contexts, before and after are read as text and parsed into sets by
          // __followUpConverters; how that text is laid out is decided by FollowUpConverters.
          val _tmpContexts: Set<ContextTag>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfContexts)
          _tmpContexts = __followUpConverters.readContexts(_tmp)
          val _tmpBefore: Set<BeforeState>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfBefore)
          _tmpBefore = __followUpConverters.readBefore(_tmp_1)
          val _tmpAfter: Set<AfterState>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAfter)
          _tmpAfter = __followUpConverters.readAfter(_tmp_2)
          // contextObservation and observation are read with no isNull check, as non-null Strings.
          val _tmpContextObservation: String
          _tmpContextObservation = _stmt.getText(_columnIndexOfContextObservation)
          val _tmpObservation: String
          _tmpObservation = _stmt.getText(_columnIndexOfObservation)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result.add(AttackSupplement(_tmpAttackId,_tmpContexts,_tmpBefore,_tmpAfter,_tmpContextObservation,_tmpObservation,_tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns background pain episodes whose startTimestamp lies in the window, each with its
   * locations, using the same two-pass pattern as attacks with a single child map. With no ORDER
   * BY, episodes come back in the order SQLite yields.
   */
  public override suspend fun background(from: Long, until: Long): List<BackgroundPainDetails> {
    val _sql: String =
        "SELECT * FROM background_pain_episodes WHERE startTimestamp >= ? AND startTimestamp < ?"
    // Same flags as attacks: read-only and inside a transaction, so the episode query, the
    // location query and the second pass work on the same rows.
    return performSuspending(__db, true, true) { _connection ->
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
        val _collectionLocations: LongSparseArray<MutableList<BackgroundPainLocation>> =
            LongSparseArray<MutableList<BackgroundPainLocation>>()
        // First pass registers an empty location list for every episode id before any location is
        // fetched.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionLocations.containsKey(_key)) {
            _collectionLocations.put(_key, ArrayList<BackgroundPainLocation>())
          }
        }
        // Rewinds the statement with the window still bound, so it can be stepped again once the
        // locations are fetched.
        _stmt.reset()
        fetchBackgroundPainLocations(_connection, _collectionLocations)
        val _result: MutableList<BackgroundPainDetails> = mutableListOf()
        while (_stmt.step()) {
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
          // notes is read as a non-null String here, while an Attack's notes are nullable.
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpEpisode = BackgroundPainEpisode(_tmpId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIntensity,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpLocationsCollection: MutableList<BackgroundPainLocation>
          val _key_1: Long = _stmt.getLong(_columnIndexOfId)
          // Cannot be null while both passes see the same rows, since the first pass added a list
          // for every episode id.
          _tmpLocationsCollection = checkNotNull(_collectionLocations.get(_key_1))
          _result.add(BackgroundPainDetails(_tmpEpisode,_tmpLocationsCollection))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Appends to each list in _map the peak_events rows whose attackId equals that list's key. Rows
   * for ids not in _map are skipped, and no list is removed or replaced, so the method only adds
   * to what is there. It returns nothing; the caller reads the same lists afterwards.
   */
  private fun fetchPeakEvents(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<PeakEvent>>) {
    // No keys means no query is run.
    if (_map.isEmpty()) {
      return
    }
    // Above 999 keys the work goes to recursiveFetchLongSparseArray, which calls this method again
    // on smaller maps, so each statement binds at most 999 values; 2500 attacks would be fetched
    // in batches of 999, 999 and 502.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchPeakEvents(_connection, _tmpMap)
      }
      return
    }
    // Builds the IN list with one placeholder per key; for three keys it reads IN (?,?,?).
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`attackId`,`timestamp`,`intensityAtTime`,`pressDurationMs` FROM `peak_events` WHERE `attackId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // Keys are bound in the map's index order, from position 1 up to the key count, one per
    // placeholder.
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // Looked up by name; if the column is absent the method returns without adding anything, and
      // the finally still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "attackId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed positions follow the column list in the SELECT above; changing that list means
      // changing these numbers too.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAttackId: Int = 1
      val _columnIndexOfTimestamp: Int = 2
      val _columnIndexOfIntensityAtTime: Int = 3
      val _columnIndexOfPressDurationMs: Int = 4
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // A null list means the row's attackId is not among the keys, and the row is dropped.
        val _tmpRelation: MutableList<PeakEvent>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          // intensityAtTime and pressDurationMs may be NULL and then become null; intensityAtTime
          // is narrowed to Int with toInt.
          _tmpRelation.add(PeakEvent(id = _stmt.getLong(_columnIndexOfId),
              attackId = _stmt.getLong(_columnIndexOfAttackId),
              timestamp = _stmt.getLong(_columnIndexOfTimestamp),
              intensityAtTime = if (_stmt.isNull(_columnIndexOfIntensityAtTime)) null else _stmt.getLong(_columnIndexOfIntensityAtTime).toInt(),
              pressDurationMs = if (_stmt.isNull(_columnIndexOfPressDurationMs)) null else _stmt.getLong(_columnIndexOfPressDurationMs),
          ))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same procedure as fetchPeakEvents for intensity_events: each list keyed by attackId gets one
   * IntensityEvent per matching row, and more than 999 keys are split into batches the same way.
   */
  private fun fetchIntensityEvents(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<IntensityEvent>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchIntensityEvents(_connection, _tmpMap)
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
          // value is read with no isNull check, so it is treated as always present.
          _tmpRelation.add(IntensityEvent(id = _stmt.getLong(_columnIndexOfId),
              attackId = _stmt.getLong(_columnIndexOfAttackId),
              timestamp = _stmt.getLong(_columnIndexOfTimestamp),
              value = _stmt.getLong(_columnIndexOfValue).toInt(),
          ))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same procedure for oxygen_sessions, appending one OxygenSession per row to the list of its
   * attackId.
   */
  private fun fetchOxygenSessions(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<OxygenSession>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchOxygenSessions(_connection, _tmpMap)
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
          // endTimestamp becomes null for a NULL column, and flowRateLpm is the only column here
          // read as a floating-point value, with getDouble.
          _tmpRelation.add(OxygenSession(id = _stmt.getLong(_columnIndexOfId),
              attackId = _stmt.getLong(_columnIndexOfAttackId),
              startTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp),
              endTimestamp = if (_stmt.isNull(_columnIndexOfEndTimestamp)) null else _stmt.getLong(_columnIndexOfEndTimestamp),
              flowRateLpm = if (_stmt.isNull(_columnIndexOfFlowRateLpm)) null else _stmt.getDouble(_columnIndexOfFlowRateLpm),
          ))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same procedure for treatment_events, selecting six columns per row.
   */
  private fun fetchTreatmentEvents(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<TreatmentEvent>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchTreatmentEvents(_connection, _tmpMap)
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
          // treatmentType is read as required text; optionalNote and recordedName become null when
          // their columns are NULL.
          _tmpRelation.add(TreatmentEvent(id = _stmt.getLong(_columnIndexOfId),
              attackId = _stmt.getLong(_columnIndexOfAttackId),
              timestamp = _stmt.getLong(_columnIndexOfTimestamp),
              treatmentType = _stmt.getText(_columnIndexOfTreatmentType),
              optionalNote = if (_stmt.isNull(_columnIndexOfOptionalNote)) null else _stmt.getText(_columnIndexOfOptionalNote),
              recordedName = if (_stmt.isNull(_columnIndexOfRecordedName)) null else _stmt.getText(_columnIndexOfRecordedName),
          ))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same procedure for pain_locations, turning the zone and side text into enums.
   */
  private fun fetchPainLocations(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<PainLocation>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchPainLocations(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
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
          // zone must name a PainZone constant and side, when not NULL, a PainSide constant; any
          // other text throws IllegalArgumentException, which ends the whole attacks call.
          _tmpRelation.add(PainLocation(id = _stmt.getLong(_columnIndexOfId),
              attackId = _stmt.getLong(_columnIndexOfAttackId),
              zone = __PainZone_stringToEnum(_stmt.getText(_columnIndexOfZone)),
              side = if (_stmt.isNull(_columnIndexOfSide)) null else __PainSide_stringToEnum(_stmt.getText(_columnIndexOfSide)),
          ))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same procedure for background_pain_locations, keyed by episodeId; the rows carry no id column,
   * only episodeId, zone and side.
   */
  private fun fetchBackgroundPainLocations(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<BackgroundPainLocation>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchBackgroundPainLocations(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `episodeId`,`zone`,`side` FROM `background_pain_locations` WHERE `episodeId` IN (")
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
      // The key column here is episodeId rather than attackId.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "episodeId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfEpisodeId: Int = 0
      val _columnIndexOfZone: Int = 1
      val _columnIndexOfSide: Int = 2
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<BackgroundPainLocation>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          // Unlike PainLocation, side is read with no isNull check and must always hold a PainSide
          // name.
          _tmpRelation.add(BackgroundPainLocation(episodeId = _stmt.getLong(_columnIndexOfEpisodeId),
              zone = __PainZone_stringToEnum(_stmt.getText(_columnIndexOfZone)),
              side = __PainSide_stringToEnum(_stmt.getText(_columnIndexOfSide)),
          ))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list: the DAO needs no converter classes from outside, because
     * FollowUpConverters is created in the field at the top of the class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Maps stored text to a PainZone by exact, case-sensitive match on the constant name: "TEMPLE"
 * gives PainZone.TEMPLE, while "temple" or "TEMPLE " throws IllegalArgumentException naming the
 * value. The order of the branches does not matter, since each text can match only one.
 */
private fun __PainZone_stringToEnum(_value: String): PainZone = when (_value) {
  "LOWER_JAW" -> PainZone.LOWER_JAW
  "TEMPLE" -> PainZone.TEMPLE
  "REAR_UPPER_NAPE" -> PainZone.REAR_UPPER_NAPE
  "UPPER_JAW" -> PainZone.UPPER_JAW
  "CHEEKBONE" -> PainZone.CHEEKBONE
  "REAR_UPPER_SCALP" -> PainZone.REAR_UPPER_SCALP
  "REAR_MID_SCALP" -> PainZone.REAR_MID_SCALP
  "REAR_UPPER_LATERAL_SCALP" -> PainZone.REAR_UPPER_LATERAL_SCALP
  "EAR" -> PainZone.EAR
  "EYE" -> PainZone.EYE
  "JAW" -> PainZone.JAW
  "NOSE" -> PainZone.NOSE
  "CHEEK" -> PainZone.CHEEK
  "OTHER" -> PainZone.OTHER
  "SCALP" -> PainZone.SCALP
  "SUPRAORBITAL" -> PainZone.SUPRAORBITAL
  "REAR_LOWER_LATERAL_SCALP" -> PainZone.REAR_LOWER_LATERAL_SCALP
  "REAR_LOWER_LATERAL_NECK" -> PainZone.REAR_LOWER_LATERAL_NECK
  "REAR_UPPER_LATERAL_NECK" -> PainZone.REAR_UPPER_LATERAL_NECK
  "REAR_OCCIPITAL" -> PainZone.REAR_OCCIPITAL
  "FOREHEAD" -> PainZone.FOREHEAD
  "REAR_SKULL_BASE" -> PainZone.REAR_SKULL_BASE
  "REAR_LOWER_NAPE" -> PainZone.REAR_LOWER_NAPE
  "REAR_MID_NAPE" -> PainZone.REAR_MID_NAPE
  else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
}

/**
 * Same exact-name matching for PainSide, with four accepted values; anything else, such as "left",
 * throws IllegalArgumentException.
 */
private fun __PainSide_stringToEnum(_value: String): PainSide = when (_value) {
  "LEFT" -> PainSide.LEFT
  "BILATERAL" -> PainSide.BILATERAL
  "OTHER" -> PainSide.OTHER
  "RIGHT" -> PainSide.RIGHT
  else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
}

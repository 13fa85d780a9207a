/*
 * Keeps the screen state for tracking attacks: the running attack and its details, the last
 * completed attack, a selected summary, and an editor for attacks already recorded. reload()
 * merges three repository flows into mutableState, and the summary flow follows whatever id is in
 * summaryId. User actions go through command() or recordedCommand(). Both take commandMutex, so
 * repository writes from live actions and from edits run one at a time, in the order they were
 * launched. They write their results straight into the same state. The summary id is mirrored into
 * SavedStateHandle so the selected summary comes back after the process is recreated.
 */
package fr.belsaria.avfpulse.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data.repository.AttackRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PulseViewModel(
    private val repository: AttackRepository,
    private val savedState: SavedStateHandle
) : ViewModel() {
    companion object {
        private const val SUMMARY_ID_KEY = "summaryId"
    }

    private val mutableState = MutableStateFlow(PulseState())
    val state: StateFlow<PulseState> = mutableState.asStateFlow()
    /**
     * Restored from saved state, and null means no summary is selected. Changing it makes reload's
     * flatMapLatest switch to observing the new id.
     */
    private val summaryId = MutableStateFlow(savedState[SUMMARY_ID_KEY] as Long?)
    private val commandMutex = Mutex()
    /**
     * The spare buffer lets tryEmit in addPeak succeed without suspending while up to 32 signals
     * wait for slow collectors. Because there is no replay, a signal emitted while nothing
     * collects is lost.
     */
    private val feedback = MutableSharedFlow<Unit>(extraBufferCapacity = 32)
    val peakFeedback: SharedFlow<Unit> = feedback.asSharedFlow()

    private val mutableEditor = MutableStateFlow<RecordedAttackDraft?>(null)
    val editor: StateFlow<RecordedAttackDraft?> = mutableEditor.asStateFlow()
    private val mutableRecordedBusy = MutableStateFlow(false)
    val recordedBusy: StateFlow<Boolean> = mutableRecordedBusy.asStateFlow()
    private val mutableEditError = MutableStateFlow<String?>(null)
    val editError: StateFlow<String?> = mutableEditError.asStateFlow()

    /**
     * Holds reload's collecting job so a second reload cancels the first collection instead of
     * running two.
     */
    private var observation: Job? = null

    init {
        reload()
        viewModelScope.launch {
            try {
                repository.userPreferences.collect { preferences ->
                    mutableState.update {
                        it.copy(
                            customTreatments = preferences.customTreatments,
                            hapticEnabled = preferences.hapticFeedbackEnabled,
                            crisisTreatmentName = preferences.crisisTreatmentName
                        )
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so that clearing the ViewModel stops collection instead of being
                // handled as unreadable preferences.
                throw error
            } catch (_: Exception) {
                // Préférences illisibles : le retour haptique est désactivé.
                mutableState.update { it.copy(hapticEnabled = false) }
            }
        }
    }

    fun editRecordedAttack(id: Long) {
        recordedCommand {
            mutableEditor.value = RecordedAttackDraft.from(repository.getRecordedAttack(id))
        }
    }

    fun changeRecordedDraft(value: RecordedAttackDraft) {
        // A draft is accepted only if it comes from the same original as the open editor and no
        // save or delete is running. A stale draft from another attack, or an edit made mid-save,
        // is dropped.
        if (!mutableRecordedBusy.value && value.original == mutableEditor.value?.original) {
            mutableEditor.value = value
        }
    }

    fun cancelRecordedEdit() {
        if (!mutableRecordedBusy.value) {
            mutableEditor.value = null
            mutableEditError.value = null
        }
    }

    fun saveRecordedEdit() {
        // The draft is captured before launching. Later edits cannot slip in because
        // changeRecordedDraft refuses them while recordedBusy is true.
        val draft = mutableEditor.value ?: return
        recordedCommand {
            // resolve() runs inside the command, so if it or the save throws
            // IllegalArgumentException, that message is shown in editError. The editor then stays
            // open with the draft intact.
            repository.saveRecordedAttack(draft.original, draft.resolve())
            mutableEditor.value = null
        }
    }

    fun deleteRecordedAttack(id: Long, done: () -> Unit) {
        recordedCommand {
            repository.deleteRecordedAttack(id)
            // Deleting the attack that is currently shown as the summary returns home, so the
            // summary does not point at a removed id. done() is skipped if the delete throws.
            if (summaryId.value == id) {
                home()
            }
            done()
        }
    }

    /**
     * The busy flag is set synchronously before launching, so a second tap returns at once. The
     * finally block clears it whether the action succeeds or fails.
     */
    private fun recordedCommand(action: suspend () -> Unit) {
        if (mutableRecordedBusy.value) {
            return
        }
        mutableRecordedBusy.value = true
        mutableEditError.value = null
        viewModelScope.launch {
            try {
                commandMutex.withLock {
                    action()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: IllegalArgumentException) {
                mutableEditError.value = error.message ?: "Vérifiez les informations saisies."
            } catch (_: Exception) {
                mutableEditError.value = "Impossible d’enregistrer. Vos données précédentes sont conservées. Réessayez."
            } finally {
                mutableRecordedBusy.value = false
            }
        }
    }

    fun reload() {
        observation?.cancel()
        observation = viewModelScope.launch {
            // loading stays true until combine first emits. That happens only after all three
            // flows have emitted, and the summary flow emits null at once when no id is selected.
            mutableState.update { it.copy(loading = true, error = null) }
            try {
                combine(
                    repository.activeDetails,
                    repository.lastCompletedAttack,
                    summaryId.flatMapLatest { id -> if (id == null) flowOf(null) else repository.observeDetails(id) }
                ) { active, last, summary -> Triple(active, last, summary) }
                    .collect { (active, last, summary) ->
                        val activeAttack = active?.attack
                        // A summary is kept only for an attack that has ended. If the selected id
                        // points to a running or missing attack, the summary and its details are
                        // null.
                        val summaryAttack = summary?.attack?.takeIf { it.endTimestamp != null }
                        val summaryDetails = summary?.takeIf { it.attack?.endTimestamp != null }
                        mutableState.update {
                            // While startAttack or endAttack is running, database emissions are
                            // ignored so they do not overwrite the state the command writes
                            // itself. A skipped emission is not replayed; only the next one is
                            // applied.
                            if (it.busy) {
                                it
                            } else {
                                it.copy(
                                    loading = false,
                                    active = activeAttack,
                                    lastCompleted = last,
                                    summary = summaryAttack,
                                    activeDetails = active,
                                    summaryDetails = summaryDetails
                                )
                            }
                        }
                    }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // loading is left true on failure, which blocks startAttack and activeCommand
                // until a later reload succeeds.
                mutableState.update {
                    it.copy(
                        loading = true,
                        error = "Impossible de lire les données. Réessayez."
                    )
                }
            }
        }
    }

    fun startAttack() {
        if (state.value.loading || state.value.busy || state.value.active != null) {
            return
        }
        // The time is taken at the tap, before waiting for the mutex, so a queued action records
        // when the user acted rather than when it ran.
        val now = System.currentTimeMillis()
        mutableState.update { it.copy(busy = true, error = null) }
        // The summary selection is cleared and the new attack is written directly. This does not
        // wait for the observation, which ignores emissions while busy.
        command(
            "La crise n’a pas pu être enregistrée. Réessayez.",
            finallyAction = { mutableState.update { it.copy(busy = false) } },
            action = {
                val attack = repository.startAttack(now)
                val details = repository.getDetails(attack.id)
                selectSummary(null)
                mutableState.update { it.copy(active = attack, summary = null, activeDetails = details, summaryDetails = null) }
            }
        )
    }

    fun endAttack() {
        val active = state.value.active
        if (active == null || state.value.busy) {
            return
        }
        val now = System.currentTimeMillis()
        mutableState.update { it.copy(busy = true, error = null) }
        // The ended attack becomes both lastCompleted and the selected summary, so the screen
        // moves straight to its summary.
        command(
            "La fin de crise n’a pas pu être enregistrée. Réessayez.",
            finallyAction = { mutableState.update { it.copy(busy = false) } },
            action = {
                val attack = repository.endAttack(active.id, now)
                val details = repository.getDetails(attack.id)
                selectSummary(attack.id)
                mutableState.update {
                    it.copy(
                        active = null,
                        lastCompleted = attack,
                        summary = attack,
                        activeDetails = null,
                        summaryDetails = details
                    )
                }
            }
        )
    }

    fun addPeak(pressDurationMs: Long = 0) {
        activeCommand { id, now ->
            repository.addPeak(id, now, pressDurationMs)
            refreshActive(id)
            // Feedback is emitted only after both the write and the refresh have succeeded. If
            // either throws, no signal is sent.
            feedback.tryEmit(Unit)
        }
    }

    fun recordIntensity(value: Int) {
        activeCommand { id, now ->
            repository.recordIntensity(id, value, now)
            refreshActive(id)
        }
    }

    fun toggleOxygen() {
        val snapshot = state.value
        val active = snapshot.active ?: return
        // Details are required because the start-or-stop choice below depends on the sessions they
        // list.
        if (snapshot.busy || snapshot.oxygenBusy || snapshot.activeDetails == null) {
            return
        }
        val details = snapshot.activeDetails
        // The choice is made from the snapshot. For example, sessions [ended, open] lead to a
        // stop, and [ended] or an empty list lead to a start.
        val stopOxygen = details?.oxygenSessions?.any { it.endTimestamp == null } == true
        val now = System.currentTimeMillis()
        mutableState.update { it.copy(oxygenBusy = true, error = null) }
        command(
            "La séance O₂ n’a pas pu être enregistrée. Réessayez.",
            finallyAction = { mutableState.update { it.copy(oxygenBusy = false) } },
            action = {
                if (stopOxygen) {
                    repository.stopOxygen(active.id, now)
                } else {
                    repository.startOxygen(active.id, now)
                }
                refreshActive(active.id)
            }
        )
    }

    fun customTreatment(treatmentId: String) {
        val snapshot = state.value
        val active = snapshot.active ?: return
        // customTreatmentBusy blocks only repeat taps of this action. Other actions still queue
        // behind it on the shared mutex.
        if (snapshot.busy || snapshot.customTreatmentBusy || snapshot.activeDetails == null) return
        val now = System.currentTimeMillis()
        mutableState.update { it.copy(customTreatmentBusy = true, error = null) }
        command(
            "Le traitement n’a pas pu être enregistré. Réessayez.",
            finallyAction = { mutableState.update { it.copy(customTreatmentBusy = false) } },
            action = {
                repository.recordCustomTreatment(active.id, treatmentId, now)
                refreshActive(active.id)
            }
        )
    }

    fun imiject() {
        val snapshot = state.value
        val active = snapshot.active ?: return
        if (snapshot.busy || snapshot.imijectBusy) {
            return
        }
        // IMIJECT is recorded at most once per attack: if the current details already list one,
        // the tap is ignored.
        if (snapshot.activeDetails?.treatments?.any { it.treatmentType == TreatmentEvent.IMIJECT } == true) {
            return
        }
        val now = System.currentTimeMillis()
        mutableState.update { it.copy(imijectBusy = true, error = null) }
        command(
            "Le traitement n’a pas pu être enregistré. Réessayez.",
            finallyAction = { mutableState.update { it.copy(imijectBusy = false) } },
            action = {
                repository.recordImiject(active.id, now)
                refreshActive(active.id)
            }
        )
    }

    fun toggleLocation(zone: PainZone, side: PainSide) {
        activeCommand { id, now ->
            repository.togglePainLocation(id, zone, side, now)
            refreshActive(id)
        }
    }

    fun showSummary(attack: Attack) {
        // A past summary cannot be opened while an attack is running or a start or end is in
        // progress.
        if (state.value.active != null || state.value.busy) return
        mutableState.update {
            // The old details are cleared until the observation emits the details for the new id,
            // which can happen as soon as the id is selected below.
            it.copy(summary = attack, summaryDetails = null, error = null)
        }
        selectSummary(attack.id)
    }

    fun home() {
        selectSummary(null)
        mutableState.update { it.copy(summary = null, summaryDetails = null, error = null) }
    }

    private fun selectSummary(attackId: Long?) {
        // The saved state is written along with the flow, so a recreated ViewModel reselects the
        // same summary.
        savedState[SUMMARY_ID_KEY] = attackId
        summaryId.value = attackId
    }

    private fun activeCommand(action: suspend (Long, Long) -> Unit) {
        val active = state.value.active ?: return
        // activeCommand sets no busy flag, so quick repeated taps each queue their own command.
        // For example, three fast peak taps give three addPeak writes, run in order under the
        // mutex.
        if (state.value.busy || state.value.loading) {
            return
        }
        val now = System.currentTimeMillis()
        command("L’action n’a pas pu être enregistrée. Réessayez.") { action(active.id, now) }
    }

    private suspend fun refreshActive(id: Long) {
        val details = repository.getDetails(id)
        // If the attack has ended in the meantime, active becomes null while activeDetails still
        // holds its details. If the repository returns null, both are null.
        val active = details?.attack?.takeIf { it.endTimestamp == null }
        mutableState.update { it.copy(active = active, activeDetails = details) }
    }

    private fun command(
        message: String,
        finallyAction: () -> Unit = {},
        action: suspend () -> Unit
    ) {
        // The previous error is cleared synchronously, so a new tap hides an old message before
        // the action runs.
        mutableState.update { it.copy(error = null) }
        viewModelScope.launch {
            // The lock is taken outside the try, so finallyAction runs only once the lock is held.
            // The action's busy flag stays true while it waits in the queue.
            commandMutex.withLock {
                try {
                    action()
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    mutableState.update { it.copy(error = message) }
                } finally {
                    finallyAction()
                }
            }
        }
    }
}

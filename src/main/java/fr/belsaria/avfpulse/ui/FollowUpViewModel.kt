/*
 * Backs the follow-up screens by keeping navigation, the history filter and the open episode in
 * SavedStateHandle, so they survive process recreation, and by turning repository and preference
 * flows into StateFlows for the UI. Reads go from a saved key, through flatMapLatest into a
 * repository query, then through shared() into a StateFlow that starts with a placeholder value.
 * Every write goes through command, which runs one at a time under the mutex. While it runs,
 * command updates busy, and afterwards it sets error or message, which navigate clears again on
 * each route change.
 */
package fr.belsaria.avfpulse.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import fr.belsaria.avfpulse.data.local.BackgroundPainDetails
import fr.belsaria.avfpulse.data.local.HistoryEntry
import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart
import fr.belsaria.avfpulse.data.preferences.PreferencesRepository
import fr.belsaria.avfpulse.data.preferences.UserPreferences
import fr.belsaria.avfpulse.data.repository.FollowUpRepository
import fr.belsaria.avfpulse.data.repository.historyStart

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FollowUpViewModel(
    private val repository: FollowUpRepository,
    private val preferences: PreferencesRepository,
    private val saved: SavedStateHandle,
) : ViewModel() {
    /**
     * The code here sets or checks "home", "enrichment" and "background". "home" is also the
     * default.
     */
    val route = saved.getStateFlow("followRoute", "home")
    /**
     * Calling filter changes this value, which restarts both history queries below through
     * flatMapLatest.
     */
    val days = saved.getStateFlow<Int?>("historyDays", null)
    val backgroundTab = saved.getStateFlow("backgroundTab", false)
    /**
     * Only openBackground writes this key. The UI reads the result through background, not through
     * the raw id.
     */
    private val backgroundId = saved.getStateFlow<Long?>("backgroundId", null)
    /**
     * This is not kept in saved state, so it is empty after recreation until init loads it again.
     */
    val editingSupplement = MutableStateFlow<AttackSupplement?>(null)
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val message = MutableStateFlow<String?>(null)
    /**
     * Holds back any second command until the one already running finishes, so two writes never
     * overlap.
     */
    private val mutex = Mutex()

    val prefs = preferences.preferences.shared(UserPreferences())
    val activeBackground = repository.activeBackground.shared<BackgroundPainDetails?>(null)
    /**
     * A new id cancels the query for the old one. A null id gives a flow of null instead of
     * calling the repository.
     */
    val background = backgroundId.flatMapLatest { id -> id?.let { repository.backgroundDetails(it) } ?: flowOf(null) }.shared<BackgroundPainDetails?>(null)
    val history = days.flatMapLatest { repository.history(historyStart(it)) }.shared(emptyList<HistoryEntry>())
    val backgroundHistory = days.flatMapLatest { repository.backgroundHistory(historyStart(it)) }.shared(emptyList<BackgroundPainEpisode>())
    val periods = repository.periods.shared(emptyList<MenstrualPeriod>())
    val preventiveStarts = repository.preventiveStarts.shared(emptyList<PreventiveTreatmentStart>())

    /**
     * After recreation the route can still be "enrichment" while editingSupplement is null. The
     * supplement is loaded again from the saved attack id. Because the route is already
     * "enrichment", supplementReturn keeps its earlier value.
     */
    init {
        if (route.value == "enrichment") saved.get<Long>("editAttackId")?.let(::editSupplement)
    }

    /**
     * After a read failure, catch sets the error and ends that flow, so the StateFlow keeps its
     * last value. WhileSubscribed(5000) keeps the upstream running for 5 seconds after the last
     * collector leaves.
     */
    private fun <T> Flow<T>.shared(initial: T): StateFlow<T> = catch {
        error.value = "Impossible de lire les données. Revenez puis réessayez."
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        initial,
    )

    fun supplement(id: Long): Flow<AttackSupplement?> = repository.supplement(id)
    /**
     * Changing route clears any error or message left over from the previous screen.
     */
    fun navigate(value: String) { saved[("followRoute")] = value; error.value = null; message.value = null }
    fun filter(value: Int?) { saved[("historyDays")] = value }
    fun historyTab(background: Boolean) { saved[("backgroundTab")] = background }
    /**
     * The id is stored before navigating, so the background screen opens with the new details
     * query already selected.
     */
    fun openBackground(id: Long) { saved[("backgroundId")] = id; navigate("background") }
    fun startBackground() {
        // The time is taken at the call, not when command gets the mutex, so waiting behind
        // another write does not shift it.
        val timestamp = System.currentTimeMillis()
        command { openBackground(repository.startBackground(timestamp).id) }
    }
    fun endBackground(id: Long) {
        val timestamp = System.currentTimeMillis()
        command { repository.endBackground(id, timestamp); message.value = "Douleur de fond terminée et enregistrée." }
    }
    fun updateBackground(id: Long, intensity: Int?, notes: String) = command { repository.updateBackground(id, intensity, notes); message.value = "Enregistré." }
    fun toggleBackgroundLocation(id: Long, zone: PainZone, side: PainSide) = command { repository.toggleBackgroundLocation(id, zone, side) }
    fun editSupplement(id: Long) = command {
        // The return route is only recorded from outside enrichment. Opening enrichment again from
        // inside it does not overwrite the route to go back to.
        if (route.value != "enrichment") saved[("supplementReturn")] = route.value
        saved[("editAttackId")] = id
        // When nothing is stored yet, editing starts from a blank supplement for this id, with
        // updatedAt set to 0.
        editingSupplement.value = repository.getSupplement(id) ?: AttackSupplement(id, updatedAt = 0L)
        navigate("enrichment")
    }
    fun finishEnrichment() = navigate(saved.get<String>("supplementReturn") ?: "home")
    /**
     * The done callback runs only when the save succeeds, because an exception skips the rest of
     * the block.
     */
    fun saveSupplement(value: AttackSupplement, done: () -> Unit) = command {
        repository.saveSupplement(value)
        editingSupplement.value = value
        message.value = "Compléments enregistrés."
        done()
    }

    fun saveCustomTreatment(id: String?, name: String, done: () -> Unit) = command {
        // A null id adds a new treatment, and any other id renames the existing one.
        if (id == null) preferences.addCustomTreatment(name) else preferences.renameCustomTreatment(id, name)
        done()
        message.value = "Traitement enregistré."
    }

    fun deleteCustomTreatment(id: String, done: () -> Unit) = command {
        preferences.deleteCustomTreatment(id)
        done()
        message.value = "Traitement retiré de la liste. Les crises enregistrées sont conservées."
    }
    fun setTreatmentName(name: String) = command { preferences.setCrisisTreatmentName(name); message.value = "Nom enregistré." }
    fun savePreventive(id: Long, date: Long, name: String, done: () -> Unit) = command {
        repository.savePreventiveStart(id, date, name)
        done()
    }
    fun deletePreventive(id: Long, done: () -> Unit) = command {
        repository.deletePreventiveStart(id)
        done()
    }
    fun setCycle(enabled: Boolean) = command { preferences.setMenstrualTrackingEnabled(enabled) }
    fun savePeriod(id: Long, start: Long, end: Long?, done: () -> Unit) = command {
        repository.savePeriod(id, start, end)
        message.value = "Période enregistrée."
        done()
    }

    // Runs writes one at a time, exposing the busy state and a user-facing error on failure.
    private fun command(action: suspend () -> Unit) {
        viewModelScope.launch {
            mutex.withLock {
                // Each command starts by clearing the previous outcome, so only the result of this
                // action is shown.
                busy.value = true; error.value = null; message.value = null
                try {
                    action()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: IllegalArgumentException) {
                    // The exception's own message is shown to the user, with a generic hint when
                    // it has none.
                    error.value = e.message ?: "Vérifiez les informations saisies."
                } catch (e: Exception) {
                    error.value = "Impossible d’enregistrer. Vos données précédentes sont conservées. Réessayez."
                } finally {
                    // busy is reset on success, on failure and on cancellation alike.
                    busy.value = false
                }
            }
        }
    }
}

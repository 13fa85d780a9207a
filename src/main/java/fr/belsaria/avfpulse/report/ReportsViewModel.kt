/*
 * Shows report statistics for a period kept in saved state and writes a PDF of that period on
 * request. Each change of the range key restarts the data flow. That flow joins stored
 * measurements with preferences and recomputes statistics off the main thread. Each recomputation
 * clears any earlier PDF. generate takes the current data, builds a fresh snapshot and the PDF on
 * the IO dispatcher, and uses busy and error to show progress and failure.
 */
package fr.belsaria.avfpulse.report

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.belsaria.avfpulse.data.preferences.PreferencesRepository
import java.io.File
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportsViewModel(
    private val repository: ReportRepository,
    private val preferences: PreferencesRepository,
    private val saved: SavedStateHandle,
) : ViewModel() {
    /**
     * An empty string means nothing is selected; select writes the value as "first/last".
     */
    private val selection = saved.getStateFlow(RANGE, "")

    val busy = MutableStateFlow(false)

    val error = MutableStateFlow<String?>(null)

    val generated = MutableStateFlow<File?>(null)

    /**
     * Null means the user has made no choice, so generate falls back to automaticCurves.
     */
    val curves = saved.getStateFlow<Boolean?>(CURVES, null)

    // La période est encodée "début/fin" ; sans sélection, les 7 derniers jours sont utilisés.
    val data: StateFlow<ReportData?> = selection.transformLatest { encoded ->
        val period = if (encoded.isBlank()) {
            ReportPeriod.recent(7)
        } else {
            val parsed = encoded.split("/")
            // Both halves must parse as ISO-8601 dates; a malformed value throws, and the catch
            // below reports it.
            ReportPeriod(LocalDate.parse(parsed[0]), LocalDate.parse(parsed[1]))
        }
        // onStart emits null first, so data reads null while a new period loads, and generate
        // returns early during that time.
        emitAll(
            repository.observe(period).combine(preferences.preferences) { measurements, prefs ->
                withContext(Dispatchers.Default) {
                    ReportStatistics.calculate(period, measurements, prefs)
                }
            }.map<ReportData, ReportData?> { it }
                .onEach { generated.value = null }.onStart { emit(null) },
        )
    }.catch {
        // After an exception the upstream completes, so data keeps its last value.
        error.value = STORAGE_ERROR
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    fun setCurves(value: Boolean) {
        saved[CURVES] = value
    }

    fun select(period: ReportPeriod) {
        saved[RANGE] = "${period.first}/${period.last}"
        // Clearing the choice lets the next PDF use the automatic rule for the new period.
        saved[CURVES] = null
        generated.value = null
        error.value = null
    }

    fun generate(directory: File) {
        val report = data.value ?: return
        // Ignores repeated taps while a PDF is still being written.
        if (busy.value) {
            return
        }
        busy.value = true
        error.value = null
        // The curve choice is fixed here, before the launch, so a later toggle does not affect
        // this PDF.
        val withCurves = curves.value ?: automaticCurves(report)
        // Le PDF est recalculé à partir d'un snapshot complet de la période, hors du thread principal.
        viewModelScope.launch {
            try {
                generated.value = withContext(Dispatchers.IO) {
                    val period = report.period
                    val fullData = ReportStatistics.calculate(
                        period,
                        repository.snapshot(period),
                        preferences.preferences.first(),
                    )
                    PdfReportGenerator().generate(fullData, directory, withCurves)
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not reported as a PDF failure.
                throw cancelled
            } catch (_: Exception) {
                error.value = "Impossible de créer le PDF. Vérifiez l’espace disponible puis réessayez."
            } finally {
                busy.value = false
            }
        }
    }

    private companion object {
        const val STORAGE_ERROR = "Impossible de lire le rapport. Fermez puis rouvrez l’application."
        const val RANGE = "report-range"
        const val CURVES = "report-curves"
    }
}

/**
 * For example, a 14-day period with count 12 gives curves, while a 31-day period never does.
 */
internal fun automaticCurves(report: ReportData): Boolean = report.period.days <= 30 && report.count <= 20

/*
 * Draws a cycle calendar with a period editor and list, with all dates handled as epoch-day Longs.
 * CycleScreen collects prefs, periods, preventive starts and busy from the view model, and keeps
 * editor state in rememberSaveable. MonthCalendar holds no state: it gets the data to draw and
 * reports month changes and day taps through callbacks. A day tap always sets the preventive
 * selection. When tracking is on, the tap either opens a new period or writes the editor's start
 * or end. Saving hands the editor values to model.savePeriod, which closes the editor through its
 * callback.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.belsaria.avfpulse.data.model.MenstrualPeriod
import fr.belsaria.avfpulse.data.model.PreventiveTreatmentStart
import fr.belsaria.avfpulse.ui.theme.pulseCyan
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * French full month names, so epoch day 0 formats as "1 janvier 1970".
 */
private val civilDateFormat = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRANCE)
/**
 * Reads the receiver as a count of days since 1970-01-01, so it only suits epoch-day values.
 */
fun Long.civilDate(): String = LocalDate.ofEpochDay(this).format(civilDateFormat)

@Composable
fun CycleScreen(model: FollowUpViewModel) {
    val prefs by model.prefs.collectAsStateWithLifecycle()
    val periods by model.periods.collectAsStateWithLifecycle()
    val preventiveStarts by model.preventiveStarts.collectAsStateWithLifecycle()
    // Holds the last tapped day even when menstrual tracking is off, and feeds
    // PreventiveTreatmentSection; it is cleared on month change.
    var selectedPreventiveDate by rememberSaveable { mutableStateOf<Long?>(null) }
    val busy by model.busy.collectAsStateWithLifecycle()
    // Recomputed on every recomposition; it is the default start for a new period.
    val today = LocalDate.now().toEpochDay()
    var editing by rememberSaveable { mutableStateOf(false) }
    // 0 means a new period; any other value is the id of the period being edited, which also picks
    // the editor title.
    var editId by rememberSaveable { mutableLongStateOf(0L) }
    var editStart by rememberSaveable { mutableLongStateOf(today) }
    // Null means the period is still ongoing.
    var editEnd by rememberSaveable { mutableStateOf<Long?>(null) }
    // Decides whether a calendar tap writes editStart or editEnd, and which of them is
    // highlighted.
    var editingEnd by rememberSaveable { mutableStateOf(false) }
    // Kept as YearMonth text and turned back into a YearMonth with YearMonth.parse when passed to
    // the calendar.
    var displayedMonth by rememberSaveable { mutableStateOf(YearMonth.now().toString()) }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).testTag("cycle-screen"),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Mon calendrier", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text("Repères renseignés uniquement · aucune prédiction", color = iceBlue, fontSize = 12.sp)
        // A day is highlighted only while editing; with editingEnd set and no end, nothing is
        // highlighted.
        MonthCalendar(
            month = YearMonth.parse(displayedMonth),
            periods = if (prefs.menstrualTrackingEnabled) periods else emptyList(),
            selected = if (editing) if (editingEnd) editEnd else editStart else null,
            preventive = preventiveStarts,
            cycleEnabled = prefs.menstrualTrackingEnabled,
            onMonth = { displayedMonth = it.toString(); selectedPreventiveDate = null },
            onDay = { day ->
                selectedPreventiveDate = day
                if (!prefs.menstrualTrackingEnabled) return@MonthCalendar
                // Outside the editor, a day with a preventive treatment start only selects that start.
                if (!editing && preventiveStarts.any { it.startDate == day }) return@MonthCalendar
                when {
                    // The first tap outside the editor opens a new period starting on that day,
                    // with no end, in start-editing mode.
                    !editing -> { editId = 0; editStart = day; editEnd = null; editing = true; editingEnd = false }
                    editingEnd -> editEnd = day
                    else -> editStart = day
                }
            },
        )
        // Receives the tapped day whether or not tracking is on, so preventive starts stay
        // selectable.
        PreventiveTreatmentSection(
            model = model,
            selectedDay = selectedPreventiveDate,
            clearSelection = { selectedPreventiveDate = null },
        )
        // A new period from this button starts today instead of on a tapped day.
        if (prefs.menstrualTrackingEnabled && !editing) {
            OutlinedButton(
                onClick = { editId = 0; editStart = today; editEnd = null; editingEnd = false; editing = true },
                modifier = Modifier.fillMaxWidth().testTag("new-period"),
                content = CycleScreenLabels.newPeriodLabel,
            )
        }
        if (prefs.menstrualTrackingEnabled && editing) {
            NeonPanel(Modifier.fillMaxWidth().testTag("period-editor")) {
                Text(if (editId == 0L) "Nouvelle période" else "Modifier la période", fontWeight = FontWeight.Bold)
                // Choosing the start also moves the calendar to the start's month so the
                // highlighted day is visible; the end chip does not move it.
                FollowUpChip(!editingEnd, { editingEnd = false; displayedMonth = YearMonth.from(LocalDate.ofEpochDay(editStart)).toString() },
                    { Text("Premier jour : ${editStart.civilDate()}") }, Modifier.testTag("period-start"))
                FollowUpChip(editingEnd, { editingEnd = true },
                    { Text("Dernier jour : ${editEnd?.civilDate() ?: "en cours"}") }, Modifier.testTag("period-end"))
                Text("Choisissez le jour dans le calendrier.", color = iceBlue, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Sets the end to today and switches to end editing so the highlight follows.
                    TextButton({ editEnd = today; editingEnd = true }, Modifier.testTag("period-end-today"), content = CycleScreenLabels.endTodayLabel)
                    // Only clears the end, marking the period ongoing; the editing mode is left as
                    // it is.
                    TextButton({ editEnd = null }, Modifier.testTag("period-open"), content = CycleScreenLabels.ongoingLabel)
                }
                // The editor closes only when savePeriod calls the callback, and the button is
                // disabled while busy.
                Button({ model.savePeriod(editId, editStart, editEnd, { editing = false }) }, Modifier.fillMaxWidth().testTag("save-period"), enabled = !busy, content = CycleScreenLabels.savePeriodLabel)
                // Drops the edits without calling the model.
                TextButton({ editing = false }, enabled = !busy, content = CycleScreenLabels.cancelEntryLabel)
            }
        }
        // Shown only when tracking is on; with tracking off neither this nor the list appears.
        if (prefs.menstrualTrackingEnabled && periods.isEmpty()) Text("Aucune période renseignée.", color = iceBlue)
        if (prefs.menstrualTrackingEnabled) periods.forEach { period ->
            NeonPanel(Modifier.fillMaxWidth()) {
                Text(period.startDate.civilDate(), fontWeight = FontWeight.Bold)
                Text(period.endDate?.let { "Jusqu’au ${it.civilDate()}" } ?: "En cours", color = iceBlue)
                // editStart is set before displayedMonth is computed, so the calendar jumps to
                // this period's start month.
                TextButton({
                    editId = period.id; editStart = period.startDate; editEnd = period.endDate
                    editing = true; editingEnd = false
                    displayedMonth = YearMonth.from(LocalDate.ofEpochDay(editStart)).toString()
                }, Modifier.testTag("edit-period-${period.id}"), content = CycleScreenLabels.editDatesLabel)
            }
        }
    }
}

/**
 * Shows a Monday-first month grid, and sends a day's epoch value to onDay when it is tapped.
 */
@Composable private fun MonthCalendar(
    month: YearMonth, periods: List<MenstrualPeriod>, selected: Long?,
    preventive: List<PreventiveTreatmentStart>, cycleEnabled: Boolean,
    onMonth: (YearMonth) -> Unit, onDay: (Long) -> Unit,
) {
    val today = LocalDate.now()
    NeonPanel(Modifier.fillMaxWidth().testTag("cycle-calendar")) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton({ onMonth(month.minusMonths(1)) }, Modifier.testTag("calendar-previous"), content = CycleScreenLabels.previousMonthLabel)
            Text(month.atDay(1).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRANCE)), fontWeight = FontWeight.Bold)
            // Disabled once the displayed month is the current month, so navigation never reaches
            // future months.
            TextButton({ onMonth(month.plusMonths(1)) }, Modifier.testTag("calendar-next"), enabled = month < YearMonth.now(), content = CycleScreenLabels.nextMonthLabel)
        }
        Row(Modifier.fillMaxWidth()) {
            listOf("L", "M", "M", "J", "V", "S", "D").forEach { Text(it, Modifier.weight(1f), color = iceBlue, textAlign = TextAlign.Center) }
        }
        // Column of the 1st, with Monday as 0 and Sunday as 6.
        val first = month.atDay(1).dayOfWeek.value - 1
        // Rounds up to whole weeks; a 31-day month starting on Sunday gives (6 + 31 + 6) / 7 = 6
        // rows.
        val weeks = (first + month.lengthOfMonth() + 6) / 7
        repeat(weeks) { week ->
            Row(Modifier.fillMaxWidth()) {
                repeat(7) { index ->
                    val day = week * 7 + index - first + 1
                    // Cells before day 1 or after the last day become spacers of the same 44 dp
                    // height so the columns stay aligned.
                    if (day in 1..month.lengthOfMonth()) {
                        val date = month.atDay(day)
                        val epoch = date.toEpochDay()
                        // An ongoing period counts as running up to today, so its days are marked
                        // through the current date.
                        val marked = periods.any { epoch in it.startDate..(it.endDate ?: today.toEpochDay()) }
                        // Future days are disabled and cannot be tapped.
                        val enabled = date <= today
                        TextButton(
                            { onDay(epoch) },
                            Modifier.weight(1f).heightIn(min = 44.dp).testTag("cycle-day-$epoch").semantics {
                                // Days with preventive starts get an accessibility label naming
                                // every start on that day; other days keep the default semantics.
                                val starts = preventive.filter { it.startDate == epoch }
                                if (starts.isNotEmpty()) contentDescription = "${epoch.civilDate()} · Début traitement de fond : ${starts.joinToString { it.name }}"
                            },
                            enabled = enabled,
                            colors = ButtonDefaults.textButtonColors(
                                containerColor = if (selected == epoch) electricBlue.copy(alpha = 0.5f) else if (marked) pulseCyan.copy(alpha = 0.16f) else Color.Transparent,
                            ),
                            contentPadding = PaddingValues(0.dp),
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(day.toString())
                                if (marked) Text("•", fontSize = 10.sp)
                                if (preventive.any { it.startDate == epoch }) Text("◆", Modifier.testTag("preventive-day-$epoch"), color = ember, fontSize = 10.sp)
                            }
                        }
                    } else Spacer(Modifier.weight(1f).height(44.dp))
                }
            }
        }
        // The period legend matches the dots, which only appear when tracking is on; the diamond
        // legend is always shown.
        if (cycleEnabled) Text("• Période renseignée", color = iceBlue, fontSize = 12.sp)
        Text("◆ Début de traitement de fond", color = ember, fontSize = 12.sp)
    }
}

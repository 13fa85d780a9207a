/*
 * Composables for the follow-up area: a routed destination screen, the home entry buttons, a
 * history list, settings, a per-attack supplement panel, a themed filter chip and a formatter for
 * encoded pain locations. Each screen reads state from FollowUpViewModel flows with
 * collectAsStateWithLifecycle and sends user actions back through model methods, so the model is
 * the only shared state. FollowUpDestination picks the child screen from the route string and
 * gives every route the same back button plus error and message lines. History taps leave this
 * area by handing an Attack to PulseViewModel.showSummary.
 */
package fr.belsaria.avfpulse.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import fr.belsaria.avfpulse.data.local.HistoryEntry
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainSurface
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.surface
import fr.belsaria.avfpulse.data.repository.PeriodMatch
import fr.belsaria.avfpulse.data.repository.periodMatch
import fr.belsaria.avfpulse.ui.theme.nightBlue
import fr.belsaria.avfpulse.ui.theme.pulseCyan
import fr.belsaria.avfpulse.ui.theme.pulseGreen
import fr.belsaria.avfpulse.ui.theme.pulseRed

@Composable
fun FollowUpDestination(model: FollowUpViewModel, pulse: PulseViewModel, route: String) {
    val error by model.error.collectAsStateWithLifecycle()
    val message by model.message.collectAsStateWithLifecycle()
    // The lambda is remembered per route and model, so it is rebuilt only when one of them
    // changes; on the enrichment route, back closes the edit through finishEnrichment instead of
    // navigating home.
    val back = remember(route, model) {
        { if (route == "enrichment") model.finishEnrichment() else model.navigate("home") }
    }
    // System back runs the same lambda as the on-screen button, so both leave the screen the same
    // way.
    BackHandler { back() }
    Surface(Modifier.fillMaxSize(), color = nightBlue) {
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .imePadding()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TextButton(
                back,
                Modifier.testTag("follow-back"),
            ) { followBackLabel() }
            error?.let { Text(it, color = pulseRed, modifier = Modifier.testTag("follow-error")) }
            message?.let { Text(it, color = pulseGreen, modifier = Modifier.testTag("follow-message")) }
            // A route not listed here shows only the back button and the error and message lines.
            when (route) {
                "background" -> BackgroundScreen(model)
                "enrichment" -> {
                    // Until the model exposes the attack being edited, editingSupplement is null
                    // and a progress indicator is shown instead of the form.
                    val attack by model.editingSupplement.collectAsStateWithLifecycle()
                    attack?.let { item ->
                        EnrichmentScreen(
                            item,
                            model,
                            model::finishEnrichment,
                        )
                    } ?: CircularProgressIndicator()
                }
                "cycle" -> CycleScreen(model)
                "history" -> HistoryScreen(model) { entry ->
                    pulse.showSummary(Attack(entry.id, entry.startTimestamp, entry.endTimestamp))
                }
                "settings" -> SettingsScreen(model)
            }
        }
    }
}

/**
 * Emits its widgets straight into the caller's layout with no container of its own, so the caller
 * decides their arrangement.
 */
@Composable
fun FollowUpHome(model: FollowUpViewModel) {
    val error by model.error.collectAsStateWithLifecycle()
    val activeBackground by model.activeBackground.collectAsStateWithLifecycle()
    val preferences by model.prefs.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    // One button either reopens the active background episode by id or starts a new one, and it is
    // disabled while the model reports busy so a second start cannot be sent during a pending one.
    OutlinedButton(
        onClick = {
            activeBackground?.let { model.openBackground(it.episode.id) } ?: model.startBackground()
        },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("background-home"),
        enabled = !busy,
    ) {
        Column(
            Modifier.padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (activeBackground == null) "Début douleur de fond" else "Douleur de fond en cours",
                color = iceBlue,
            )
            activeBackground?.let {
                Text(
                    "Depuis ${formatTime(it.episode.startTimestamp)} · Ouvrir",
                    fontSize = 12.sp,
                )
            }
        }
    }
    error?.let { Text(it, color = pulseRed, modifier = Modifier.testTag("follow-error")) }
    // Navigation always goes to the cycle route; only the test tag changes with the menstrual
    // tracking preference.
    TextButton(
        { model.navigate("cycle") },
        Modifier.testTag(if (preferences.menstrualTrackingEnabled) "cycle-home" else "calendar-home"),
    ) {
        openCycleLabel()
    }
}

/**
 * Declared on ColumnScope so the list below can take weight(1f) and fill the height the parent
 * column has left.
 */
@Composable
private fun ColumnScope.HistoryScreen(
    model: FollowUpViewModel,
    open: (HistoryEntry) -> Unit,
) {
    val history by model.history.collectAsStateWithLifecycle()
    val background by model.backgroundHistory.collectAsStateWithLifecycle()
    val tab by model.backgroundTab.collectAsStateWithLifecycle()
    val days by model.days.collectAsStateWithLifecycle()
    Text("Historique", fontSize = 28.sp, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("history"))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The backgroundTab flag selects the list: false shows attacks, true shows background
        // episodes.
        FollowUpChip(!tab, { model.historyTab(false) }, { attacksLabel() }, Modifier.testTag("history-attacks"))
        FollowUpChip(tab, { model.historyTab(true) }, { backgroundLabel() }, Modifier.testTag("history-background"))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Null means no day limit; the test tag writes it as 0, giving history-filter-0,
        // history-filter-7 and history-filter-30.
        listOf(null to "Toutes", 7 to "7 jours", 30 to "30 jours").forEach { (value, label) ->
            FollowUpChip(days == value, { model.filter(value) }, { Text(label) }, Modifier.testTag("history-filter-${value ?: 0}"))
        }
    }
    // The day count includes today, so with days = 7 the text reads "Aujourd’hui et les 6 jours
    // précédents".
    Text(
        if (days == null) "De la plus récente à la plus ancienne." else "Aujourd’hui et les ${days!! - 1} jours précédents.",
        color = iceBlue,
        fontSize = 12.sp,
    )
    LazyColumn(
        Modifier.weight(1f).testTag("history-list"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // When a list is empty, a placeholder item is added and the items call adds none.
        if (tab) {
            if (background.isEmpty()) item { emptyBackgroundLabel() }
            // Items are keyed by id, so each row keeps its state when the list changes order or
            // contents.
            items(background.size, key = { background[it].id }) { index ->
                BackgroundEpisodeItem(background, index, model)
            }
        } else {
            if (history.isEmpty()) item { emptyAttacksLabel() }
            items(history.size, key = { history[it].id }) { index ->
                HistoryEntryItem(history, index, open)
            }
        }
    }
}

/**
 * Scrolls as one column; every control here writes straight to the model, and the switch and
 * treatment settings are disabled while busy.
 */
@Composable
private fun SettingsScreen(model: FollowUpViewModel) {
    val preferences by model.prefs.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .testTag("settings"),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Paramètres", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        NeonPanel(Modifier.fillMaxWidth()) {
            Text("Suivi du cycle menstruel", fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(if (preferences.menstrualTrackingEnabled) "Activé" else "Désactivé", color = iceBlue)
                // Toggling only flips the preference through setCycle; the text below states that
                // recorded periods are kept when it is off.
                Switch(
                    checked = preferences.menstrualTrackingEnabled,
                    onCheckedChange = model::setCycle,
                    enabled = !busy,
                    modifier = Modifier
                        .testTag("cycle-switch")
                        .semantics { contentDescription = "Suivi du cycle menstruel" },
                )
            }
            Text(
                "Facultatif. Seules les périodes que vous renseignez sont enregistrées, localement. Aucune prédiction.",
                color = iceBlue,
                fontSize = 13.sp,
            )
            Text(
                "Désactiver masque les périodes du calendrier ; les données déjà renseignées sont conservées.",
                color = iceBlue,
                fontSize = 12.sp,
            )
        }
        CrisisTreatmentSetting(preferences.crisisTreatmentName, busy, model::setTreatmentName)
        CustomTreatmentSettings(
            preferences.customTreatments,
            busy,
            model::saveCustomTreatment,
            model::deleteCustomTreatment,
        )
        AboutSection()
    }
}

/**
 * Shows saved supplements for one attack and opens their editor through the model.
 */
@Composable
fun SupplementSection(attack: Attack, model: FollowUpViewModel) {
    // The supplement flow is remembered per attack id, so recomposition does not request a new
    // flow; it starts at null, so the "Compléter" label shows until the first value arrives.
    val supplement by remember(attack.id) { model.supplement(attack.id) }.collectAsStateWithLifecycle(null)
    val preferences by model.prefs.collectAsStateWithLifecycle()
    val periods by model.periods.collectAsStateWithLifecycle()
    // An attack with no end time is checked as a single instant, its end taken equal to its start.
    val periodContext = periodMatch(
        timestamp = attack.startTimestamp,
        enabled = preferences.menstrualTrackingEnabled,
        periods = periods,
        endTimestamp = attack.endTimestamp ?: attack.startTimestamp,
    )
    // Only a match during a recorded period adds the label; every other PeriodMatch result adds
    // nothing.
    if (periodContext == PeriodMatch.DURING_RECORDED_PERIOD) {
        Text(
            "Période menstruelle renseignée",
            color = iceBlue,
            fontSize = 12.sp,
            modifier = Modifier.testTag("recorded-period"),
        )
    }
    NeonPanel(Modifier.fillMaxWidth().testTag("supplement-section")) {
        Text("Compléter cette crise", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Facultatif · maintenant ou plus tard", color = iceBlue, fontSize = 12.sp)
        // Each saved part is shown only when its list is non-empty or its text is not blank, so an
        // empty supplement shows just the headings and the button.
        supplement?.let { saved ->
            if (saved.contexts.isNotEmpty()) Text("Contexte suspecté : ${saved.contexts.joinToString { it.label }}")
            if (saved.contextObservation.isNotBlank()) Text(saved.contextObservation)
            if (saved.before.isNotEmpty()) Text("Avant : ${saved.before.joinToString { it.label }}")
            if (saved.after.isNotEmpty()) Text("Après : ${saved.after.joinToString { it.label }}")
            if (saved.observation.isNotBlank()) Text(saved.observation, modifier = Modifier.testTag("saved-observation"))
        }
        OutlinedButton({ model.editSupplement(attack.id) }, Modifier.fillMaxWidth().testTag("edit-supplement")) {
            Text(if (supplement == null) "Compléter cette crise" else "Modifier les compléments")
        }
    }
}

/**
 * Wraps FilterChip with the theme's colours; the border receives the same enabled and selected
 * values as the chip so both stay in step.
 */
@Composable
fun FollowUpChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = label,
        modifier = modifier,
        enabled = enabled,
        colors = FilterChipDefaults.filterChipColors(
            labelColor = iceBlue,
            selectedContainerColor = electricBlue.copy(alpha = 0.30f),
            selectedLabelColor = pulseCyan,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = enabled,
            selected = selected,
            borderColor = electricBlue.copy(alpha = 0.45f),
            selectedBorderColor = pulseCyan,
        ),
    )
}

/**
 * Turns a location string of entries separated by "|", each a PainZone name optionally followed by
 * ":" and a PainSide name, into sorted labels joined by " / ". Returns null for null input or when
 * no entry names a valid zone; for example, input with one unknown zone and one valid zone without
 * a side gives just that zone's label.
 */
fun historyLocationLabel(encoded: String?): String? {
    if (encoded == null) return null
    // The first pass parses only zone names, used solely to decide the prefix; unknown names are
    // dropped.
    val zones = encoded.split("|").mapNotNull { runCatching { PainZone.valueOf(it.substringBefore(":")) }.getOrNull() }
    // Prefix shown when the recorded zones cover both the face and the rear.
    val crossSurface = zones.any { it.surface == PainSurface.REAR } && zones.any { it.surface == PainSurface.FACE }
    // The prefix is added only when at least one zone is on the rear surface and at least one is
    // on the face.
    return (if (crossSurface) "Face + Arrière · " else "") +
        encoded.split("|").mapNotNull { entry ->
            val parts = entry.split(":")
            // An entry whose zone name does not match a PainZone constant is dropped from the
            // result.
            val zone = runCatching { PainZone.valueOf(parts[0]) }.getOrNull() ?: return@mapNotNull null
            // A missing or unknown side does not drop the entry; it falls back to the zone label
            // alone.
            val side = parts.getOrNull(1)?.let { runCatching { PainSide.valueOf(it) }.getOrNull() }
            // Labels are sorted as strings after building, so order follows the label text, not
            // the order stored in the input.
            side?.let { "${zone.label()} · ${it.label()}" } ?: zone.label()
        }.sorted().ifEmpty { return null }.joinToString(" / ")
}

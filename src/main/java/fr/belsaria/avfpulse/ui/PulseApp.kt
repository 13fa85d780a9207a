/*
 * Builds the app's top-level Compose screen from three view models. PulseApp collects the attack
 * state, the follow-up route and the recorded-attack editor, then chooses one destination on each
 * recomposition. The editor comes first, then follow-up routes, then a scrolling column that shows
 * loading, the active attack, a finished attack's summary or the home screen. PulseViewModel
 * clears the shown attack through home(), while FollowUpViewModel holds the route string, so
 * several actions call both to keep the two in step. The private composables below lay out the
 * home screen, the summary and small shared pieces.
 */
package fr.belsaria.avfpulse.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.belsaria.avfpulse.R
import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.report.ReportsScreen
import fr.belsaria.avfpulse.report.ReportsViewModel
import fr.belsaria.avfpulse.ui.chart.AttackChartData
import fr.belsaria.avfpulse.ui.chart.AttackTimelineChart
import fr.belsaria.avfpulse.ui.theme.nightBlue
import fr.belsaria.avfpulse.ui.theme.pulseCyan
import fr.belsaria.avfpulse.ui.theme.pulseGreen
import fr.belsaria.avfpulse.ui.theme.pulseRed

/**
 * Draws one destination per recomposition, and each early branch returns so no later screen draws
 * beneath it. Neither early branch runs while loading or while an attack is active, so the live
 * attack screen and the loading view stay in front of the editor and the follow-up routes.
 */
@Composable
fun PulseApp(
    viewModel: PulseViewModel,
    followUp: FollowUpViewModel,
    reports: ReportsViewModel,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val route by followUp.route.collectAsStateWithLifecycle()
    val recordedEditor by viewModel.editor.collectAsStateWithLifecycle()
    // The editor takes priority over every route and over an open summary. recordedEditor is a
    // delegated property, so Kotlin cannot smart-cast it after the null check, which is why it is
    // forced non-null.
    if (!state.loading && state.active == null && recordedEditor != null) {
        RecordedAttackEditor(recordedEditor!!, viewModel)
        return
    }
    // && binds tighter than ||, so this branch runs for "enrichment" in every case, and for any
    // route other than "home" only when no summary is open. For example, route "history" with a
    // summary open falls through to the summary view, while with no summary it shows the history
    // destination.
    if (!state.loading && state.active == null &&
        (route == "enrichment" || state.summary == null && route != "home")
    ) {
        // Reports gets its own screen, whose back callback resets the route to home. Every other
        // route is handed to FollowUpDestination.
        if (route == "reports") ReportsScreen(reports) { followUp.navigate("home") }
        else FollowUpDestination(followUp, viewModel, route)
        return
    }
    // The scroll state is remembered so the position survives recomposition until the effect below
    // resets it.
    val scroll = rememberScrollState()
    // Scroll back to the top whenever the displayed attack changes.
    LaunchedEffect(state.active?.id, state.summary?.id) { scroll.scrollTo(0) }
    // Back is intercepted only while a finished attack's detail is shown. home() clears that
    // summary, and on other screens back keeps its normal behaviour.
    val showingDetail = state.active == null && state.summary != null
    BackHandler(enabled = showingDetail) {
        viewModel.home()
    }
    Surface(Modifier.fillMaxSize(), color = nightBlue) {
        // The gradient is applied before safeDrawingPadding, so it fills behind the system bars
        // while the content is inset. The inner padding comes after verticalScroll, so it scrolls
        // along with the content.
        Column(
            Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF010914), nightBlue)))
                .safeDrawingPadding().verticalScroll(scroll).padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The error panel sits above whichever branch follows. Its assertive live region makes
            // screen readers announce the message as soon as it appears.
            state.error?.let { message ->
                NeonPanel(accent = pulseRed) {
                    Text(message, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Assertive })
                    // Retry is offered only while state.loading is still true. An error shown
                    // after loading has finished gets no button.
                    if (state.loading) TextButton(onClick = { viewModel.reload() }) {
                        retryLabel()
                    }
                }
            }
            when {
                // The order of the when branches matters: loading wins over an active attack, and
                // an active attack wins over an open summary.
                state.loading -> {
                    Identity()
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                    Text("Chargement de vos données…", Modifier.align(Alignment.CenterHorizontally))
                }
                state.active != null -> ActiveScreen(state, viewModel)
                state.summary != null -> {
                    // The back-to-history button appears only when the summary was opened from the
                    // history route. home() leaves that route in place, so history shows again.
                    if (route == "history") {
                        TextButton(
                            onClick = { viewModel.home() },
                            modifier = Modifier.testTag("detail-back"),
                        ) { historyLabel() }
                    }
                    // onHome calls both view models. home() clears the summary and
                    // navigate("home") resets the route. Without the second call, a leftover route
                    // such as "history" with no summary would send the next recomposition into the
                    // follow-up branch instead of the home screen.
                    SummaryScreen(
                        attack = state.summary!!,
                        details = state.summaryDetails,
                        data = state.summaryChart,
                        onHome = { viewModel.home(); followUp.navigate("home") },
                        header = {
                            if (state.summaryDetails != null) {
                                // The actions appear only once the summary's details have loaded.
                                // Their callback sets the history tab flag to false before
                                // navigating, so history opens with that tab state.
                                RecordedAttackActions(state.summary!!.id, viewModel) {
                                    followUp.historyTab(false)
                                    followUp.navigate("history")
                                }
                            }
                        },
                        extra = { SupplementSection(state.summary!!, followUp) },
                    )
                }
                else -> HomeScreen(state.lastCompleted, state.busy, viewModel::startAttack, viewModel::showSummary, followUp)
            }
        }
    }
}

/**
 * Header shared by the loading, home and summary views. The logo has a null content description,
 * so only the text is read aloud.
 */
@Composable
private fun Identity() {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.avf_pulse_logo), contentDescription = null, Modifier.size(112.dp))
        Column(Modifier.weight(1f).padding(start = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Text("AVF ", fontWeight = FontWeight.ExtraBold, fontSize = 29.sp)
                Text("PULSE", fontWeight = FontWeight.ExtraBold, color = pulseCyan, fontSize = 29.sp)
            }
            Text("SUIVI DES CRISES", color = iceBlue, fontSize = 10.sp, letterSpacing = 1.5.sp)
        }
    }
}

/**
 * Lays out the idle home screen: status line, start button, follow-up block, last attack panel,
 * navigation cards and bottom bar. The start button is disabled while busy, so taps made during a
 * pending operation do nothing.
 */
@Composable
private fun HomeScreen(last: Attack?, busy: Boolean, onStart: () -> Unit, onSummary: (Attack) -> Unit, followUp: FollowUpViewModel) {
    Identity()
    Row(Modifier.fillMaxWidth().testTag("home"), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        StatusDot(pulseGreen)
        Spacer(Modifier.width(10.dp))
        Text("Aucune crise en cours", fontSize = 19.sp, fontWeight = FontWeight.SemiBold, color = pulseGreen)
    }
    Spacer(Modifier.height(2.dp))
    // aspectRatio derives the button's height from the full width, so the image scales with the
    // screen instead of using a fixed height.
    ImageCommand(
        R.drawable.bouton_debut_crise,
        "Début de crise",
        enabled = !busy,
        modifier =
            Modifier.fillMaxWidth()
                .aspectRatio(2.3561811f)
                .testTag("start")
                .semantics { contentDescription = "DÉBUT DE CRISE" },
        onClick = onStart,
    )
    FollowUpHome(followUp)
    // The last-attack panel appears only when one exists. Its end timestamp is forced non-null, so
    // passing an attack without an end time throws here.
    last?.let { attack ->
        NeonPanel(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Dernière crise", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // clip comes before clickable, so the ripple stays inside the rounded corners. The
                // padding comes after it, so the whole padded area responds to taps.
                Text("Détail ›", Modifier.testTag("last-summary").clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button) { onSummary(attack) }.padding(horizontal = 4.dp, vertical = 12.dp),
                    color = iceBlue, fontSize = 14.sp)
            }
            IconLabel(PulseSymbol.Calendar, formatDate(attack.startTimestamp))
            IconLabel(PulseSymbol.Clock, "${formatTime(attack.startTimestamp)}  →  ${formatTime(attack.endTimestamp!!)}")
            HorizontalDivider(color = electricBlue.copy(.30f))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Durée totale", color = iceBlue, fontSize = 13.sp); Text(formatDuration(attack.durationMillis(0L)), fontSize = 23.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
        // Each card takes weight 1f, so the two share the row width equally.
        NavigationCard("Historique", "Tous les épisodes", PulseSymbol.History, Modifier.weight(1f).testTag("open-history")) { followUp.navigate("history") }
        NavigationCard("Rapports", "Statistiques & PDF", PulseSymbol.Chart, Modifier.weight(1f).testTag("open-reports")) { followUp.navigate("reports") }
    }
    BottomNavigation(followUp)
}

/**
 * Builds four tabs from label and symbol pairs and derives each route from its index: 1 is
 * history, 2 reports, 3 settings, and 0 has none. The home tab gets no click handler or test tag
 * and is always marked selected, since this bar is drawn only by HomeScreen.
 */
@Composable
private fun BottomNavigation(followUp: FollowUpViewModel) {
    Row(Modifier.fillMaxWidth().neonSurface(radius = 20.dp).padding(vertical = 13.dp), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
        listOf("Accueil" to PulseSymbol.Home, "Historique" to PulseSymbol.Clock, "Rapports" to PulseSymbol.Chart, "Paramètres" to PulseSymbol.Settings).forEachIndexed { i, (label, symbol) ->
            val route = when (i) { 1 -> "history"; 2 -> "reports"; 3 -> "settings"; else -> null }
            // Inactive tabs read muted, the active one keeps the neon accent.
            Column(Modifier.then(if (route != null) Modifier.clickable(role = Role.Button) { followUp.navigate(route) }
                .testTag("nav-$route") else Modifier).semantics(mergeDescendants = true) { if (i == 0) selected = true }
                .padding(4.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // The highlight is tied to index 0 rather than the current route, so the home tab
                // is always the accented one.
                PulseIcon(symbol, Modifier.size(23.dp), if (i == 0) pulseCyan else Color(0xFF669BC3))
                Text(label, color = if (i == 0) pulseCyan else iceBlue, fontSize = 10.sp)
            }
        }
    }
}

/**
 * Lays out a finished attack's summary. The header slot goes between the title and the chart, and
 * the extra slot goes last. The chart, the recorded locations and the recorded details appear only
 * when their data is non-null.
 */
@Composable
private fun SummaryScreen(
    attack: Attack,
    details: AttackDetails?,
    data: AttackChartData?,
    onHome: () -> Unit,
    header: @Composable () -> Unit,
    extra: @Composable () -> Unit,
) {
    Identity()
    Row(Modifier.fillMaxWidth().testTag("summary"), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        PulseIcon(PulseSymbol.Check, Modifier.size(25.dp), pulseGreen); Spacer(Modifier.width(10.dp)); Text("CRISE TERMINÉE", color = pulseGreen, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
    Text("Résumé de la crise", fontSize = 25.sp, fontWeight = FontWeight.Bold)
    header()
    data?.let { AttackTimelineChart(it) }
    NeonPanel(Modifier.fillMaxWidth()) {
        IconLabel(PulseSymbol.Calendar, formatDate(attack.startTimestamp)); HorizontalDivider(color = electricBlue.copy(.30f))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            TimeValue("DÉBUT", formatTime(attack.startTimestamp)); Text("→", color = pulseCyan, fontSize = 25.sp, modifier = Modifier.align(Alignment.CenterVertically)); TimeValue("FIN", formatTime(attack.endTimestamp!!))
        }
        // Compares the formatted strings, so the separate end date is printed only when formatDate
        // yields different text for the start and end timestamps.
        if (formatDate(attack.startTimestamp) != formatDate(attack.endTimestamp!!)) Text("Fin le ${formatDate(attack.endTimestamp!!)}", color = iceBlue, fontSize = 13.sp)
    }
    NeonPanel(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            PulseIcon(PulseSymbol.Clock, Modifier.size(34.dp))
            Text("DURÉE TOTALE", color = iceBlue, fontSize = 12.sp, letterSpacing = 2.sp)
            Text(formatDuration(attack.durationMillis(0L)), fontSize = 43.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
    }
    details?.let { RecordedLocations(it) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        StatusDot(pulseGreen); Spacer(Modifier.width(10.dp)); Text("La crise est enregistrée.", color = pulseGreen, fontSize = 14.sp)
    }
    // The surface is drawn first and then clipped, so the ripple from clickable follows the 22 dp
    // corners. The padding sits inside the clickable, so the full button area is tappable.
    Row(
        Modifier.fillMaxWidth().neonSurface(pulseCyan, 22.dp).clip(RoundedCornerShape(22.dp))
            .clickable(role = Role.Button, onClick = onHome).testTag("home-button").padding(22.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PulseIcon(PulseSymbol.Home, Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        Text("REVENIR À L’ACCUEIL", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
    details?.let { RecordedDetails(it) }
    extra()
}

/**
 * Stacks a small caption above a larger value; it is used for the start and end columns of the
 * summary.
 */
@Composable
private fun TimeValue(label: String, value: String) = Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
    Text(label, color = iceBlue, fontSize = 11.sp, letterSpacing = 1.sp); Text(value, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Pairs a 20 dp icon with muted text, both in iceBlue, for the date and time lines.
 */
@Composable
private fun IconLabel(symbol: PulseSymbol, text: String) = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
    PulseIcon(symbol, Modifier.size(20.dp), iceBlue); Text(text, color = iceBlue, fontSize = 14.sp)
}

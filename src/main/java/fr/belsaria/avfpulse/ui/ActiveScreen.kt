/*
 * Renders the screen for an attack in progress: a running timer, a drag-to-set pain gauge, a peak
 * button and counter, oxygen, crisis-treatment and location controls, a custom-treatment picker, a
 * location dialog and a hold-to-finish control. ActiveScreen reads everything from PulseState and
 * its activeDetails, derives the latest intensity, oxygen session and IMIJECT record, and sends
 * every user action to a PulseViewModel method instead of changing records itself. Two
 * lifecycle-bound effects drive it: one refreshes a shared clock while the screen is STARTED, the
 * other collects peak feedback while it is RESUMED. Editing controls share one flag that is off
 * while the view model is busy or before details have loaded.
 */
package fr.belsaria.avfpulse.ui

import android.graphics.Paint
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data.model.isCustomTreatmentType
import fr.belsaria.avfpulse.ui.theme.pulseCyan
import fr.belsaria.avfpulse.ui.theme.pulseGreen
import fr.belsaria.avfpulse.ui.theme.pulseRed
import fr.belsaria.avfpulse.ui.theme.pulseWhite
import kotlin.math.roundToInt

@Composable
fun ActiveScreen(state: PulseState, viewModel: PulseViewModel) {
    // Returns early with nothing drawn when no attack is active, so everything below can rely on a
    // non-null attack.
    val attack = state.active ?: return
    val details = state.activeDetails
    val lifecycleOwner = LocalLifecycleOwner.current
    val haptic = LocalHapticFeedback.current
    // rememberUpdatedState lets the long-running peak collection read the current haptic setting
    // without being restarted when it changes.
    val hapticEnabledState = rememberUpdatedState(state.hapticEnabled)
    // Keyed on attack.id, so a different attack starts with a fresh clock; the main timer and the
    // oxygen duration both read this value.
    val now = remember(attack.id) { mutableLongStateOf(System.currentTimeMillis()) }
    // Set by collectPeakFeedback and read by the peak button modifier, which paints a faint
    // circular highlight while it is true.
    val peakFlash = remember { mutableStateOf(false) }
    // rememberSaveable keeps the picker open across configuration changes, and the attack.id key
    // resets it to closed when another attack becomes active.
    val customTreatmentPickerVisible = rememberSaveable(attack.id) { mutableStateOf(false) }
    val locationDialogVisible = rememberSaveable(attack.id) { mutableStateOf(false) }

    // repeatOnLifecycle runs updateNow only while the lifecycle is at least STARTED, cancelling it
    // on stop and relaunching it on start, so the clock is not refreshed in the background.
    LaunchedEffect(attack.id, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            updateNow(now)
        }
    }
    // Keyed on the view model and lifecycle owner rather than the attack id, and limited to
    // RESUMED, so peak feedback is not collected while the screen is paused.
    LaunchedEffect(viewModel, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // The haptic setting is read through updated state, so changing it does not restart
            // the collection.
            collectPeakFeedback(viewModel, haptic, hapticEnabledState, peakFlash)
        }
    }

    // Picks the reading with the greatest timestamp, breaking ties by the higher id. It is null
    // when details are missing or there are no readings, and the gauge then shows a dash.
    val intensity = details?.intensities?.maxWithOrNull(compareBy({ it.timestamp }, { it.id }))?.value
    val peaks = details?.peaks?.size ?: 0
    // The newest oxygen session is chosen by id alone. It counts as open only while its
    // endTimestamp is null, and this drives both the "En cours" status and the active accent.
    val latestOxygen = details?.oxygenSessions?.maxByOrNull { it.id }
    val oxygenOpen = latestOxygen != null && latestOxygen.endTimestamp == null
    // Keeps only IMIJECT treatments and takes the latest by timestamp, then by id. Once one
    // exists, its control below is disabled.
    val latestImiject = details?.treatments.orEmpty()
        .filter { it.treatmentType == TreatmentEvent.IMIJECT }
        .maxWithOrNull(compareBy({ it.timestamp }, { it.id }))
    val locations = details?.painLocations.orEmpty()
    // Shared by all editing controls: false while the view model reports busy, and also before
    // activeDetails has loaded.
    val editingEnabled = !state.busy && details != null

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("CRISE EN COURS", Modifier.testTag("active"), color = pulseRed, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // Recomputed from the shared clock each time it ticks, so the timer only advances while
        // the clock effect is running.
        Text(formatDuration(attack.durationMillis(now.longValue)), Modifier.testTag("timer"), color = Color.Unspecified, fontSize = 44.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        Text("Début à ${formatTime(attack.startTimestamp)}", color = iceBlue, fontSize = 12.sp)
    }

    // Fixed 440dp row: the gauge takes 82dp and the remaining width is split by weight between the
    // peak area and the controls.
    Row(
        Modifier.fillMaxWidth().height(440.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        IntensityGauge(intensity, editingEnabled, Modifier.width(82.dp).fillMaxHeight(), viewModel::recordIntensity)

        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The peakFlash highlight is applied as a 10% white circle only while the flag
                    // is true. Otherwise the bare Modifier leaves the button unchanged.
                    PeakPressButton(
                        attack.id,
                        editingEnabled,
                        Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .testTag("peak")
                            .semantics { contentDescription = "PIC" }
                            .then(if (peakFlash.value) Modifier.background(Color.White.copy(alpha = 0.10f), CircleShape) else Modifier),
                        viewModel::addPeak,
                    )
                    // Merged descendants with a polite live region let accessibility services
                    // announce count changes, for example from "1 pic enregistré" to "2 pics
                    // enregistrés".
                    Column(
                        Modifier.fillMaxWidth().neonSurface(radius = 17.dp).padding(horizontal = 3.dp, vertical = 12.dp).testTag("peak-count").semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // The singular form is used only for exactly 1; zero takes the plural, for
                        // example "0 pics enregistrés".
                        Text(
                            "$peaks ${if (peaks == 1) "pic enregistré" else "pics enregistrés"}",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // The preview column is itself clickable and opens the same location dialog as the
                // Localisation control below. It is disabled together with the other editing
                // controls.
                Column(
                    Modifier
                        .width(87.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .clickable(enabled = editingEnabled, role = Role.Button) {
                            locationDialogVisible.value = true
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Localisation", color = iceBlue, fontSize = 11.sp)
                    Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                        PainLocationPreview(locations, Modifier.fillMaxWidth().testTag("active-face"))
                    }
                    Text(
                        if (locations.isNotEmpty()) "${locations.size} zone(s) ✓" else "Choisir les zones",
                        color = if (locations.isNotEmpty()) pulseGreen else iceBlue,
                        fontSize = 10.sp,
                    )
                }
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Branch order matters: a pending oxygen write overrides every other status, and
                // "Terminée" is reached only when a session exists and has an end timestamp.
                val oxygenStatus = when {
                    state.oxygenBusy -> "Enregistrement…"
                    latestOxygen == null -> "Démarrer"
                    oxygenOpen -> "En cours"
                    else -> "Terminée"
                }
                // Null when no session exists, which hides the value line in TreatmentControl.
                val oxygenDuration = latestOxygen?.let { formatDuration(it.durationMillis(now.longValue)) }
                TreatmentControl(
                    title = "Oxygène",
                    status = oxygenStatus,
                    value = oxygenDuration,
                    enabled = editingEnabled && !state.oxygenBusy,
                    active = oxygenOpen,
                    modifier = Modifier.weight(1f).testTag("oxygen"),
                    activeAccent = pulseCyan,
                    onClick = viewModel::toggleOxygen,
                    icon = {},
                )
                // Shows the configured crisis treatment name until an IMIJECT is recorded, then
                // that record's displayName with its time. After that the control stays disabled.
                TreatmentControl(
                    title = latestImiject?.displayName ?: state.crisisTreatmentName,
                    status = if (latestImiject != null) "Enregistré ✓" else "Enregistrer",
                    value = latestImiject?.let { formatTime(it.timestamp) },
                    enabled = editingEnabled && !state.imijectBusy && latestImiject == null,
                    active = latestImiject != null,
                    modifier = Modifier.weight(1f).testTag("imiject"),
                    accent = treatmentPurple,
                    activeAccent = pulseGreen,
                    onClick = viewModel::imiject,
                    icon = {},
                )
                TreatmentControl(
                    title = "Localisation",
                    status = if (locations.isEmpty()) "Choisir" else "${locations.size} zone(s) ✓",
                    value = null,
                    enabled = editingEnabled,
                    active = locations.isNotEmpty(),
                    modifier = Modifier.weight(1f).testTag("location"),
                    activeAccent = pulseGreen,
                    onClick = { locationDialogVisible.value = true },
                    icon = {},
                )
            }
        }
    }

    // Counts every recorded custom treatment, so repeated uses of the same type each add one to
    // the button label.
    val customEvents = details?.treatments.orEmpty().filter { isCustomTreatmentType(it.treatmentType) }
    // The button appears only when custom treatments are configured, so the picker cannot be
    // opened otherwise.
    if (state.customTreatments.isNotEmpty()) {
        OutlinedButton(
            onClick = { customTreatmentPickerVisible.value = true },
            enabled = editingEnabled && !state.customTreatmentBusy,
            modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp).testTag("open-custom-treatments"),
        ) {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    if (state.customTreatmentBusy) "Enregistrement…" else "Autres traitements · ${customEvents.size}",
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Newest by timestamp; on equal timestamps maxByOrNull keeps the first one in list
                // order.
                val latest = customEvents.maxByOrNull { it.timestamp }
                if (latest != null) Text("${latest.displayName} · ${formatTime(latest.timestamp)}", color = iceBlue, fontSize = 12.sp)
            }
        }
    }

    // Selecting a treatment closes the picker first and then asks the view model to record it by
    // id. The whole treatment list is passed as used.
    if (customTreatmentPickerVisible.value) {
        CustomTreatmentPicker(
            treatments = state.customTreatments,
            used = details?.treatments.orEmpty(),
            enabled = editingEnabled && !state.customTreatmentBusy,
            select = { treatment ->
                customTreatmentPickerVisible.value = false
                viewModel.customTreatment(treatment.id)
            },
            dismiss = { customTreatmentPickerVisible.value = false },
        )
    }

    Spacer(Modifier.height(4.dp))
    // Gated only by busy, not by details, so the attack can be ended even before its details have
    // loaded.
    HoldToFinish(enabled = !state.busy, onFinish = viewModel::endAttack)
    Text(
        if (state.busy) "Enregistrement de la fin…" else "Maintenez 1 seconde pour terminer la crise.",
        Modifier.fillMaxWidth(),
        color = iceBlue,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
    // The dialog receives state.error, so a failed toggle is reported inside the dialog, where the
    // user is acting.
    if (locationDialogVisible.value) {
        LocationSelector(
            selections = details?.painLocations.orEmpty(),
            enabled = editingEnabled,
            error = state.error,
            onToggle = viewModel::toggleLocation,
            onClose = { locationDialogVisible.value = false },
        )
    }
}

/**
 * Card used for each treatment button. The accent switches to activeAccent when active, the status
 * text turns green, and the monospace value line appears only for a non-null value.
 */
@Composable
private fun TreatmentControl(
    title: String,
    status: String,
    value: String?,
    enabled: Boolean,
    active: Boolean,
    modifier: Modifier,
    accent: Color = electricBlue,
    onClick: () -> Unit,
    activeAccent: Color = pulseGreen,
    icon: @Composable () -> Unit,
) {
    // The clip comes before clickable so the ripple follows the rounded corners. The padding comes
    // after it, so the whole card, including padding, responds to touch.
    Column(
        modifier = modifier
            .neonSurface(accent = if (active) activeAccent else accent, radius = 18.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icon()
        // Titles longer than 12 characters may use a second line.
        val titleMaxLines = if (title.length > 12) 2 else 1
        // Auto-size steps the title down from 14sp to 11sp in 0.5sp steps; text that still does
        // not fit is ellipsized.
        BasicText(
            text = title,
            style = LocalTextStyle.current.copy(
                color = LocalContentColor.current,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            autoSize = TextAutoSize.StepBased(
                minFontSize = 11.sp,
                maxFontSize = 14.sp,
                stepSize = 0.5.sp,
            ),
            maxLines = titleMaxLines,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            status,
            color = if (active) pulseGreen else iceBlue,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
        if (value != null) {
            // Keep the value on one line, shrinking the font to fit.
            BasicText(
                text = value,
                style = LocalTextStyle.current.copy(
                    color = pulseWhite,
                    fontSize = 13.sp,
                    fontFamily = FontFamily.Monospace,
                ),
                softWrap = false,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 8.sp,
                    maxFontSize = 13.sp,
                    stepSize = 0.5.sp,
                ),
            )
        }
    }
}

/**
 * Maps a 0–10 value to a y coordinate, with 10 at the top of the track. With pad 12 and length
 * 400, 7 gives 12 + 400 × 0.3 = 132, 0 gives 412 and 10 gives 12.
 */
private fun gaugeY(pad: Float, length: Float, value: Int): Float = pad + length * (1f - value / 10f)

@Composable
private fun IntensityGauge(
    value: Int?,
    enabled: Boolean,
    modifier: Modifier,
    onCommit: (Int) -> Unit,
) {
    // Holds the value while a drag is in progress and, when set, overrides the committed value for
    // display. trackDraft receives it and is responsible for setting and clearing it.
    val draftValue = remember { mutableStateOf<Int?>(null) }
    // Lets the gesture and accessibility handlers, which are not restarted on each recomposition,
    // call the latest commit callback.
    val currentOnCommit = rememberUpdatedState(onCommit)
    val displayedValue = draftValue.value ?: value

    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Douleur", color = iceBlue, fontSize = 15.sp)
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .testTag("intensity")
                .semantics(mergeDescendants = false) {
                    contentDescription = "Intensité de la douleur"
                    // Accessibility reports the committed value, not the draft, so screen readers
                    // announce only values that were saved.
                    stateDescription = if (value == null) "Non renseignée" else "$value sur 10"
                    // Nine steps between 0 and 10 give eleven whole-number positions. A missing
                    // value is reported as 0, while stateDescription says "Non renseignée".
                    progressBarRangeInfo = ProgressBarRangeInfo((value ?: 0).toFloat(), 0f..10f, 9)
                    if (!enabled) disabled()
                    // Requests from accessibility services are rounded and clamped before commit,
                    // so 7.6 becomes 8 and 12 becomes 10. When disabled it returns false and
                    // commits nothing.
                    setProgress(null) { requested ->
                        if (!enabled) return@setProgress false
                        currentOnCommit.value(requested.roundToInt().coerceIn(0, 10))
                        true
                    }
                }
                .pointerInput(enabled) {
                    if (!enabled) return@pointerInput
                    // Follow the finger while it is down and commit the value on release.
                    awaitEachGesture { trackDraft(draftValue, currentOnCommit) }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(Modifier.fillMaxSize()) {
                // Inset of the track from the top and bottom edges.
                val pad = 12.dp.toPx()
                val trackHeight = size.height - pad * 2
                val trackWidth = 30.dp.toPx()
                // The track is centred at 72% of the width, leaving the left side for the scale
                // labels drawn at 6dp.
                val x = size.width * .72f - trackWidth / 2
                val corner = CornerRadius(14.dp.toPx(), 14.dp.toPx())
                drawRoundRect(Color(0xFF07314C), Offset(x, pad), Size(trackWidth, trackHeight), corner)
                if (displayedValue != null && displayedValue > 0) {
                    // The fill spans from gaugeY down to the bottom of the track. With a 400px
                    // track and value 7 it is 280px tall, from y 132 to 412. A value of 0 draws no
                    // fill.
                    val fillHeight = displayedValue * trackHeight / 10f
                    val top = gaugeY(pad, trackHeight, displayedValue)
                    drawRoundRect(
                        Brush.verticalGradient(
                            listOf(if (displayedValue >= 7) pulseRed else electricBlue, pulseCyan),
                            startY = top,
                            endY = pad + trackHeight,
                        ),
                        Offset(x, top),
                        Size(trackWidth, fillHeight),
                        corner,
                    )
                }
                // The outline is drawn after the fill so its border stays visible on top.
                drawRoundRect(electricBlue, Offset(x, pad), Size(trackWidth, trackHeight), corner, style = Stroke(1.dp.toPx()))
                // A platform Paint is needed because the labels are drawn through
                // nativeCanvas.drawText. Each label is centred on its gaugeY by offsetting half
                // the ascent plus descent.
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = iceBlue.toArgb()
                    textSize = 16.sp.toPx()
                }
                (0..10).forEach { number ->
                    val y = gaugeY(pad, trackHeight, number) - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
                    // Scale labels to the left of the track.
                    drawContext.canvas.nativeCanvas.drawText(number.toString(), 6.dp.toPx(), y, paint)
                }
                // The marker follows displayedValue, so it tracks the draft during a drag and
                // falls back to the committed value otherwise.
                if (displayedValue != null) {
                    // Draw the marker at the same rounded value shown below, not at the raw touch height.
                    drawCircle(Color.White, 11.dp.toPx(), Offset(size.width * .72f, gaugeY(pad, trackHeight, displayedValue)))
                }
            }
        }
        // Shows the draft while dragging, the committed value otherwise, and a dash when neither
        // exists.
        Text(
            "${displayedValue ?: "—"} / 10",
            Modifier.testTag("intensity-value"),
            color = Color.Unspecified,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun LocationSelector(
    selections: List<PainLocation>,
    enabled: Boolean,
    error: String?,
    onToggle: (PainZone, PainSide) -> Unit,
    onClose: () -> Unit,
) {
    // Turning off the platform default width lets the surface span the screen, less its 16dp
    // padding.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(24.dp),
            color = Color(0xFF061725),
            border = BorderStroke(1.dp, pulseCyan),
        ) {
            // Vertical scrolling keeps the selector and the close button reachable when the dialog
            // is taller than the screen.
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Localisation de la douleur", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Touchez la zone. Touchez à nouveau pour retirer.", color = iceBlue, fontSize = 12.sp, textAlign = TextAlign.Center)
                // The dialog keeps no selection state of its own. Each tap goes to onToggle, and
                // the caller supplies the updated selections on the next recomposition.
                PainSurfaceSelector(selections, enabled, onToggle)
                if (error != null) Text(error, color = pulseRed)
                // Counts the location entries passed in, so this text updates only when the
                // caller's state changes.
                Text("${selections.size} zone(s) sélectionnée(s)", color = pulseCyan, fontSize = 13.sp)
                TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth().testTag("close-location")) { Text("Fermer") }
            }
        }
    }
}

/*
 * Drives the attack screens through MainActivity: starting from home, the intensity gauge, the
 * peak button, treatments, the pain maps, ending with a long hold, and editing or deleting a
 * recorded attack. After each UI step it checks what was stored by reading the active attack's
 * details through rule.data. activeDetails fails with a null-pointer error when no attack is open.
 * Two tests seed a finished attack directly, then reach its summary through openLastSummary.
 */
package fr.belsaria.avfpulse.ui

import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import fr.belsaria.avfpulse.MainActivity
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data
import fr.belsaria.avfpulse.home
import fr.belsaria.avfpulse.openLastSummary
import fr.belsaria.avfpulse.tap
import fr.belsaria.avfpulse.waitFor
import fr.belsaria.avfpulse.waitForTag
import fr.belsaria.avfpulse.waitForText
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AttackScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun activeDetails() = rule.data { attacks.getDetails(attacks.getActiveAttack()!!.id)!! }

    private fun startAttack() {
        rule.home()
        rule.tap("start")
        rule.waitForText("CRISE EN COURS")
    }

    @Test
    fun startShowsTheRunningAttack() {
        startAttack()
        rule.onNodeWithTag("timer").assertExists()
        // A fresh attack holds exactly one intensity, 3.
        assertEquals(listOf(3), activeDetails().intensities.map { it.value })
    }

    @Test
    fun draggingTheGaugeRecordsTheIntensity() {
        startAttack()
        rule.onNodeWithTag("intensity").performTouchInput {
            // Going down one pixel above the bottom edge keeps the touch inside the gauge; the
            // drag then ends at the top, which reads 10 / 10.
            down(bottomCenter - Offset(0f, 1f)); moveTo(center); moveTo(topCenter); up()
        }
        // Waiting for exactly two rows means the whole drag must add one intensity next to the
        // starting 3.
        rule.waitFor { activeDetails().intensities.size == 2 }
        assertEquals(10, activeDetails().intensities.maxBy { it.timestamp }.value)
        rule.onNodeWithTag("intensity-value").assertTextContains("10 / 10")
    }

    @Test
    fun holdingPeakKeepsPressDurationAndIntensity() {
        startAttack()
        // advanceEventTime spaces the down and up events by 700 ms of input time, and that gap is
        // what gets stored as pressDurationMs.
        rule.onNodeWithTag("peak").performTouchInput { down(center); advanceEventTime(700); up() }
        rule.waitForText("1 pic enregistré")
        val peak = activeDetails().peaks.single()
        // No intensity was changed, so the peak takes the starting 3.
        assertEquals(700L to 3, peak.pressDurationMs to peak.intensityAtTime)
        // Takes the view two levels under the content frame and checks, through its shadow, the
        // last haptic feedback it performed.
        val composeView = (rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        rule.waitFor { shadowOf(composeView).lastHapticFeedbackPerformed() == HapticFeedbackConstants.TEXT_HANDLE_MOVE }
    }

    @Test
    fun treatmentsAreRecordedFromTheActiveScreen() {
        // Both preferences are set before the attack starts; the returned custom treatment
        // provides the id of its row tag and its event type.
        val custom = rule.data {
            preferences.setCrisisTreatmentName("Sumatriptan")
            preferences.addCustomTreatment("Lidocaïne")
        }
        startAttack()
        rule.tap("oxygen")
        rule.waitForText("En cours")
        rule.tap("imiject")
        rule.waitForText("Enregistré ✓")
        // After one Imiject, the button turns disabled, which matches the repository ignoring a
        // second one.
        rule.onNodeWithTag("imiject").assertIsNotEnabled()
        rule.tap("open-custom-treatments")
        rule.tap("choose-custom-${custom.id}")
        rule.waitForText("Autres traitements · 1")
        // The snapshot is taken while oxygen still runs; the treatments asserted at the end come
        // from it too.
        val details = activeDetails()
        assertNull(details.oxygenSessions.single().endTimestamp)
        rule.tap("oxygen")
        rule.waitForText("Terminée")
        assertEquals(true, activeDetails().oxygenSessions.single().endTimestamp != null)
        // Sorted by id, the Imiject event shows the crisis treatment name "Sumatriptan", followed
        // by the custom one.
        assertEquals(
            listOf("Sumatriptan", "Lidocaïne"),
            details.treatments.sortedBy { it.id }.map { it.displayName },
        )
        assertEquals(custom.eventType, details.treatments.single { it.treatmentType != TreatmentEvent.IMIJECT }.treatmentType)
    }

    @Test
    fun painLocationsToggleOnFaceAndRearMaps() {
        startAttack()
        rule.tap("location")
        rule.waitForTag("location-EYE-LEFT")
        rule.onNodeWithTag("location-EYE-LEFT").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("1 zone(s) sélectionnée(s)")
        rule.tap("surface-rear")
        rule.waitForTag("location-REAR_OCCIPITAL-RIGHT")
        rule.onNodeWithTag("location-REAR_OCCIPITAL-RIGHT").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("2 zone(s) sélectionnée(s)")
        // Clicking the same rear zone again removes it, so only EYE LEFT remains stored.
        rule.onNodeWithTag("location-REAR_OCCIPITAL-RIGHT").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("1 zone(s) sélectionnée(s)")
        assertEquals(listOf(PainZone.EYE to PainSide.LEFT), activeDetails().painLocations.map { it.zone to it.side })
    }

    @Test
    fun holdingFinishEndsTheAttackAndShowsItsSummary() {
        startAttack()
        rule.tap("oxygen")
        rule.waitForText("En cours")
        // Only the finger goes down here; the hold length comes from advancing the clocks below.
        rule.onNodeWithTag("finish").performScrollTo().performTouchInput { down(center) }
        // 70 frames of 16 ms, 1 120 ms in all, move Robolectric's system clock and the Compose
        // main clock together.
        repeat(70) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
            rule.mainClock.advanceTimeBy(16)
        }
        // The attack may already have ended, and the button gone with it, before the finger lifts.
        rule.onRoot().performTouchInput { up() }
        rule.waitForText("CRISE TERMINÉE")
        val attack = rule.data { attacks.lastCompletedAttack.first() }!!
        // The oxygen session left running is expected to end at the attack's own end.
        assertEquals(attack.endTimestamp, rule.data { attacks.getDetails(attack.id)!!.oxygenSessions.single().endTimestamp })
        // The accessibility action moves the chart selection to its next event, which shows an
        // intensity label.
        rule.onNodeWithTag("chart-plot").performScrollTo().performCustomAccessibilityActionWithLabel("Événement suivant")
        rule.waitForText("Intensité · ", substring = true)
        // The tap 10 dp from the right edge is expected to select an oxygen point, as the next
        // wait checks.
        rule.onNodeWithTag("chart-plot").performTouchInput { click(Offset(width - 10.dp.toPx(), 330.dp.toPx())) }
        rule.waitForText("Oxygène · ", substring = true)
        rule.onNodeWithTag("timeline").assertExists()
    }

    private fun recordedAttack(): Long = rule.data {
        // Two hours back, rounded down to a whole second: 1_700_000_123_456 becomes
        // 1_700_000_123_000; the attack lasts 1_800_000 ms, 30 minutes.
        val start = (System.currentTimeMillis() - 7_200_000) / 1000 * 1000
        val attack = attacks.startAttack(start)
        attacks.addPeak(attack.id, start + 60_000, 400)
        attacks.endAttack(attack.id, start + 1_800_000).id
    }

    @Test
    fun recordedAttackIsEditedThroughItsDraft() {
        val id = recordedAttack()
        rule.openLastSummary()
        rule.tap("edit-recorded")
        rule.waitForTag("recorded-editor")
        val start = rule.data { attacks.getDetails(id)!!.attack.startTimestamp }
        // An end one minute before the start must be refused with the message below.
        rule.onNodeWithTag("edit-end").performTextReplacement(editDateText(start - 60_000))
        rule.tap("save-edit")
        rule.waitForText("La fin doit être postérieure ou égale au début.")
        // Fifteen minutes after the start (900_000 ms) is accepted along with the new notes.
        rule.onNodeWithTag("edit-end").performTextReplacement(editDateText(start + 900_000))
        rule.onNodeWithTag("edit-notes").performTextReplacement("Réveil nocturne")
        rule.tap("save-edit")
        rule.waitForTag("summary")
        val attack = rule.data { attacks.getDetails(id)!!.attack }
        assertEquals("Réveil nocturne" to start + 900_000, attack.notes to attack.endTimestamp)
    }

    @Test
    fun recordedAttackIsDeletedAfterConfirmation() {
        val id = recordedAttack()
        rule.openLastSummary()
        rule.tap("delete-recorded")
        rule.tap("confirm-delete-recorded")
        rule.waitForTag("history")
        // After confirmation the attack's details are gone and the history screen is shown.
        assertNull(rule.data { attacks.getDetails(id) })
    }
}

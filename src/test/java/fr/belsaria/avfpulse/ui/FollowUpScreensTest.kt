/*
 * Drives the follow-up screens through MainActivity: history, background pain, the attack
 * supplement, the menstrual calendar, preventive treatment starts, and settings. Each test seeds
 * data through rule.data when it needs it, acts through tagged nodes, then reads the stored result
 * back through the container's repositories and preferences flows, taking their first emission.
 * Dates are epoch days counted from today, read once per test instance. The day helper steps the
 * calendar back one month when a wanted day is not shown, since days a few days back can fall in
 * the month before.
 */
package fr.belsaria.avfpulse.ui

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import fr.belsaria.avfpulse.AppRule
import fr.belsaria.avfpulse.MainActivity
import fr.belsaria.avfpulse.data
import fr.belsaria.avfpulse.data.model.AfterState
import fr.belsaria.avfpulse.data.model.BeforeState
import fr.belsaria.avfpulse.data.model.ContextTag
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone
import fr.belsaria.avfpulse.home
import fr.belsaria.avfpulse.openLastSummary
import fr.belsaria.avfpulse.tap
import fr.belsaria.avfpulse.waitFor
import fr.belsaria.avfpulse.waitForTag
import fr.belsaria.avfpulse.waitForText
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FollowUpScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val today = LocalDate.now().toEpochDay()

    /**
     * A finished attack that started two hours ago and lasted 30 minutes; its id is returned.
     */
    private fun finishedAttack(): Long = rule.data {
        val start = System.currentTimeMillis() - 7_200_000
        attacks.endAttack(attacks.startAttack(start).id, start + 1_800_000).id
    }

    /** Clicks a day of the calendar, going back a month when the day is not on the shown one. */
    private fun AppRule.day(epoch: Long) {
        if (onAllNodesWithTag("cycle-day-$epoch").fetchSemanticsNodes().isEmpty()) tap("calendar-previous")
        tap("cycle-day-$epoch")
    }

    @Test
    fun historyListsAttacksAndBackgroundAndOpensThem() {
        val attack = finishedAttack()
        // Background pain started ten minutes ago and ended at once; the id comes from the ended
        // episode.
        val episode = rule.data { followUp.endBackground(followUp.startBackground(System.currentTimeMillis() - 600_000).id).id }
        rule.home()
        rule.tap("open-history")
        // The 7-day filter still lists both entries, which began within the last two hours.
        rule.tap("history-filter-7")
        rule.tap("history-background")
        rule.tap("background-row-$episode")
        rule.waitForTag("background-screen")
        // follow-back leads to a screen with the open-history button, so history is opened again
        // to reach the attack list.
        rule.tap("follow-back")
        rule.tap("open-history")
        rule.tap("history-attacks")
        rule.tap("history-row-$attack")
        rule.waitForTag("summary")
        rule.tap("detail-back")
        rule.waitForTag("history-list")
    }

    @Test
    fun backgroundPainIsRecordedFromHome() {
        rule.home()
        rule.tap("background-home")
        rule.waitForTag("background-screen")
        // Level 4, then cleared, then 6: the stored intensity must be the last one, 6.
        rule.tap("background-level-4")
        rule.waitForText("Intensité : 4/10")
        rule.tap("background-clear-intensity")
        rule.waitForText("Intensité : non renseignée")
        rule.tap("background-level-6")
        rule.waitForText("Intensité : 6/10")
        rule.onNodeWithTag("background-notes").performTextReplacement("Fond sourd")
        rule.tap("background-save-notes")
        rule.tap("background-open-map")
        rule.waitForTag("location-TEMPLE-RIGHT")
        rule.onNodeWithTag("location-TEMPLE-RIGHT").performSemanticsAction(SemanticsActions.OnClick)
        rule.tap("background-close-map")
        rule.waitForText("Localisation · 1 zone(s)")
        rule.tap("background-end")
        rule.waitForText("Douleur de fond terminée et enregistrée.")
        rule.tap("background-home-button")
        rule.home()
        // Background history is expected to hold this single ended episode.
        val episode = rule.data { followUp.backgroundHistory().first().single() }
        assertEquals(6 to "Fond sourd", episode.intensity to episode.notes)
        assertTrue(episode.endTimestamp != null)
        val details = rule.data { followUp.backgroundDetails(episode.id).first()!! }
        assertEquals(listOf(PainZone.TEMPLE to PainSide.RIGHT), details.locations.map { it.zone to it.side })
    }

    @Test
    fun supplementIsSavedFromTheSummary() {
        val attack = finishedAttack()
        rule.data {
            preferences.setMenstrualTrackingEnabled(true)
            // An open-ended period from yesterday covers the attack from two hours ago, so the
            // summary shows the period line.
            followUp.savePeriod(start = today - 1, end = null)
        }
        rule.openLastSummary()
        rule.waitForText("Période menstruelle renseignée")
        rule.tap("edit-supplement")
        rule.tap("context-STRESS")
        rule.tap("before-TIRED")
        rule.tap("after-NORMAL")
        rule.onNodeWithTag("observation").performTextReplacement("Après une réunion")
        rule.tap("save-supplement")
        rule.waitForTag("saved-observation")
        val saved = rule.data { followUp.getSupplement(attack)!! }
        assertEquals(setOf(ContextTag.STRESS), saved.contexts)
        assertEquals(setOf(BeforeState.TIRED) to setOf(AfterState.NORMAL), saved.before to saved.after)
        assertEquals("Après une réunion", saved.observation)
        rule.tap("edit-supplement")
        // HEAT is tapped and then left without saving, so the stored contexts must remain STRESS
        // alone.
        rule.tap("context-HEAT")
        rule.tap("leave-supplement")
        rule.waitForTag("saved-observation")
        assertEquals(setOf(ContextTag.STRESS), rule.data { followUp.getSupplement(attack)!!.contexts })
    }

    @Test
    fun calendarRecordsAndEditsPeriodsWithoutOverlap() {
        rule.data { preferences.setMenstrualTrackingEnabled(true) }
        rule.home()
        rule.tap("cycle-home")
        // The header is expected to show the month name in French followed by the year.
        val month = java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.FRANCE)
        rule.tap("calendar-previous")
        rule.waitForText(java.time.YearMonth.now().minusMonths(1).atDay(1).format(month))
        rule.tap("calendar-next")
        rule.waitForText(java.time.YearMonth.now().atDay(1).format(month))
        rule.tap("new-period")
        // The period goes from today - 4 to today - 2.
        rule.day(today - 4)
        rule.tap("period-end")
        rule.day(today - 2)
        rule.tap("save-period")
        rule.waitForText("Période enregistrée.")
        val id = rule.data { followUp.periods.first().single().id }
        rule.tap("new-period")
        // Starting a new period on today - 3 falls inside the saved one and must raise the overlap
        // message.
        rule.day(today - 3)
        rule.tap("save-period")
        rule.waitForText("Cette période chevauche une période déjà renseignée. Modifiez celle-ci.")
        rule.tap("edit-period-$id")
        // Moving the end to today widens the period to today - 4 to today.
        rule.tap("period-end-today")
        rule.tap("save-period")
        rule.waitForText("Période enregistrée.")
        assertEquals(listOf(today - 4 to today), rule.data { followUp.periods.first().map { it.startDate to it.endDate } })
        rule.tap("edit-period-$id")
        // period-open clears the end date; the wait then finds a stored end of null.
        rule.tap("period-open")
        rule.tap("save-period")
        rule.waitFor { rule.data { followUp.periods.first().single().endDate } == null }
    }

    @Test
    fun preventiveStartsAreAddedEditedFilteredAndDeleted() {
        rule.home()
        rule.tap("calendar-home")
        rule.tap("new-preventive")
        rule.onNodeWithTag("preventive-name").performTextReplacement("Vérapamil")
        rule.tap("save-preventive")
        rule.waitFor { rule.data { followUp.preventiveStarts.first() }.isNotEmpty() }
        val start = rule.data { followUp.preventiveStarts.first().single() }
        // A new start with no date chosen is expected to take today.
        assertEquals(today to "Vérapamil", start.startDate to start.name)
        rule.tap("edit-preventive-${start.id}")
        rule.onNodeWithTag("preventive-name").performTextReplacement("Vérapamil 240")
        rule.tap("save-preventive")
        // The editor's field also shows "Vérapamil 240", so waiting for the editor to close first
        // keeps the next wait from matching that field.
        rule.waitFor { rule.onAllNodesWithTag("preventive-editor").fetchSemanticsNodes().isEmpty() }
        rule.waitForText("Vérapamil 240")
        // Tapping today's cell is expected to bring the "Tous les repères" entry that lists every
        // start with its delete button.
        rule.tap("cycle-day-$today")
        rule.waitForText("Tous les repères")
        rule.tap("all-preventive")
        rule.tap("delete-preventive-${start.id}")
        rule.waitForText("Supprimer ce repère ?")
        rule.tap("confirm-delete-preventive")
        rule.waitFor { rule.data { followUp.preventiveStarts.first().isEmpty() } }
    }

    @Test
    fun settingsChangeCycleTreatmentNamesAndCustomTreatments() {
        rule.home()
        rule.tap("nav-settings")
        // The switch turns menstrual tracking on, which is asserted as true further down.
        rule.tap("cycle-switch")
        rule.onNodeWithTag("treatment-name").performTextReplacement("Sumatriptan")
        rule.tap("save-treatment-name")
        rule.waitForText("Nom enregistré.")
        rule.tap("add-custom-config")
        rule.onNodeWithTag("custom-config-name").performTextReplacement("Lidocaïne")
        rule.tap("save-custom-config")
        rule.waitForText("Traitement enregistré.")
        rule.tap("add-custom-config")
        // A name that differs only in case is refused, so the list keeps one treatment.
        rule.onNodeWithTag("custom-config-name").performTextReplacement("lidocaïne")
        rule.tap("save-custom-config")
        rule.waitForText("Ce nom est déjà présent dans votre liste.")
        val id = rule.data { preferences.preferences.first().customTreatments.single().id }
        rule.tap("rename-custom-$id")
        rule.onNodeWithTag("custom-config-name").performTextReplacement("Lidocaïne nasale")
        rule.tap("save-custom-config")
        rule.waitFor { rule.data { preferences.preferences.first().customTreatments.map { it.name } } == listOf("Lidocaïne nasale") }
        val preferences = rule.data { preferences.preferences.first() }
        assertEquals(true to "Sumatriptan", preferences.menstrualTrackingEnabled to preferences.crisisTreatmentName)
        rule.tap("delete-custom-$id")
        rule.waitForText("Retirer ce traitement de la liste ?")
        rule.tap("confirm-delete-custom")
        rule.waitForText("Traitement retiré de la liste. Les crises enregistrées sont conservées.")
        // Inside the block, the local val preferences would win over the container's member, so
        // this.preferences names the container's repository.
        assertTrue(rule.data { this.preferences.preferences.first().customTreatments.isEmpty() })
    }

    @Test
    fun aboutShowsVersionPrivacyAndTheWebsite() {
        rule.home()
        rule.tap("nav-settings")
        rule.waitForText("Version 1.0")
        rule.onNodeWithTag("privacy").assertExists()
        val application = rule.activity.application as Application
        rule.tap("studio-website")
        assertEquals("https://kestrelforge.example", shadowOf(application).nextStartedActivity.dataString)
        // With checkActivities on, starting an activity that no app can handle fails, so the
        // second tap must show the message about having no browser.
        shadowOf(application).checkActivities(true)
        rule.tap("studio-website")
        rule.waitForText("Aucun navigateur disponible pour ouvrir le site.")
    }
}

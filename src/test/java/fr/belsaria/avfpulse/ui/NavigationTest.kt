/*
 * Drives MainActivity under Robolectric through a Compose rule: it seeds one finished attack, then
 * opens the last summary twice, leaving it once by tapping the node tagged home-button and once
 * through the activity's back dispatcher, and checks that no detail-back node is shown on that
 * summary.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import fr.belsaria.avfpulse.MainActivity
import fr.belsaria.avfpulse.data
import fr.belsaria.avfpulse.home
import fr.belsaria.avfpulse.openLastSummary
import fr.belsaria.avfpulse.tap
import fr.belsaria.avfpulse.waitForTag
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun summaryOpenedFromHomeGoesBackHomeByButtonAndSystemBack() {
        rule.data {
            // The attack starts one hour ago (3,600,000 ms) and ends ten minutes later (600,000
            // ms), so it lies wholly in the past.
            val start = System.currentTimeMillis() - 3_600_000
            attacks.endAttack(attacks.startAttack(start).id, start + 600_000)
        }
        rule.openLastSummary()
        assertTrue(rule.onAllNodesWithTag("detail-back").fetchSemanticsNodes().isEmpty())
        rule.tap("home-button")
        rule.openLastSummary()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.home()
    }
}

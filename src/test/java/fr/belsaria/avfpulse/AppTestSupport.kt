package fr.belsaria.avfpulse

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking

/** Helpers shared by the screen tests, which run MainActivity as the launcher starts it. */
typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

val AppRule.container: AppContainer get() = (activity.application as AvfApplication).container

fun <T> AppRule.data(block: suspend AppContainer.() -> T): T = runBlocking { container.block() }

/**
 * Waits in real time: Robolectric's clock can run out waitUntil's timeout before the database
 * threads have answered.
 */
fun AppRule.waitFor(condition: () -> Boolean) {
    repeat(400) {
        waitForIdle()
        if (condition()) return
        Thread.sleep(25)
    }
    check(condition()) { "Condition still not satisfied after 10 s" }
}

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForTag(tag: String) = waitFor { onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

/** Waits for the node, scrolls to it when it lies in a scrolling column, and clicks it. */
fun AppRule.tap(tag: String): SemanticsNodeInteraction {
    waitForTag(tag)
    // Twice: a screen that has just opened may still scroll itself back to the top.
    repeat(2) { runCatching { onNodeWithTag(tag).performScrollTo() }; waitForIdle() }
    return onNodeWithTag(tag).performClick()
}

fun AppRule.home() = waitForText("Aucune crise en cours")

/** Opens the last attack's summary from home. */
fun AppRule.openLastSummary() {
    home()
    tap("last-summary")
    waitForTag("summary")
}

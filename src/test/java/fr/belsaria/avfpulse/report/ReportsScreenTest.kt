/*
 * Drives the reports screen from home in MainActivity after seeding finished attacks through the
 * container. The tests check the attack count for each chosen period, the PDF file that gets
 * generated, its in-app preview, sharing, and saving. Generated PDFs are found by listing the
 * files under cacheDir/reports before and after a tap; the new file is the difference. Robolectric
 * shadows capture the started activities and feed results back, and the shadow content resolver
 * hands out output streams registered for chosen URIs. The last test builds ReportsViewModel
 * alone, with a saved range that cannot be read.
 */
package fr.belsaria.avfpulse.report

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import fr.belsaria.avfpulse.AppRule
import fr.belsaria.avfpulse.AvfApplication
import fr.belsaria.avfpulse.MainActivity
import fr.belsaria.avfpulse.data
import fr.belsaria.avfpulse.home
import fr.belsaria.avfpulse.tap
import fr.belsaria.avfpulse.waitFor
import fr.belsaria.avfpulse.waitForTag
import fr.belsaria.avfpulse.waitForText
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.launchIn
import org.apache.pdfbox.Loader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Finished attacks of 20 minutes, started the given days ago at 10:00. */
    private fun attacks(vararg daysAgo: Long) = rule.data {
        // Each attack starts at 10:00 local time on its day, gets a 500 ms peak one minute in, and
        // ends 20 minutes after its start.
        daysAgo.forEach { days ->
            val start = LocalDate.now().minusDays(days).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val attack = attacks.startAttack(start)
            attacks.addPeak(attack.id, start + 60_000, 500)
            attacks.endAttack(attack.id, start + 20 * 60_000)
        }
    }

    /**
     * Scrolls the lazy list to its item keyed "summary", so that item is composed, then waits for
     * a single node carrying both the label and the expected count.
     */
    private fun AppRule.summaryShows(attacks: Int) {
        waitForTag("report-list")
        onNodeWithTag("report-list").performScrollToKey("summary")
        waitFor { onAllNodes(hasText("Crises enregistrées") and hasText("$attacks")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openReports() {
        rule.home()
        rule.tap("open-reports")
    }

    /**
     * walk is recursive, so PDFs in subfolders of reports are counted too.
     */
    private fun pdfs() = rule.activity.cacheDir.resolve("reports").walk().filter { it.isFile }.toList()

    /**
     * Generation is done when a new file exists and the "Créer le PDF" label is present; the
     * result is the single file absent before, and single fails if there are none or several.
     */
    private fun generate(): File {
        val before = pdfs()
        rule.tap("report-generate")
        rule.waitFor { pdfs().size > before.size && rule.onAllNodesWithText("Créer le PDF").fetchSemanticsNodes().isNotEmpty() }
        return (pdfs() - before.toSet()).single()
    }

    /**
     * Attacks 1, 2 and 20 days ago: the default period counts 2, the 30-day period counts 3, and
     * the custom range 21 to 19 days ago holds only the one from 20 days ago.
     */
    @Test
    fun statisticsFollowTheChosenPeriod() {
        attacks(1, 2, 20)
        openReports()
        rule.summaryShows(2)
        rule.tap("report-days-30")
        rule.summaryShows(3)
        rule.tap("report-custom")
        // Typing dates with ReportPeriod.dateFormat makes the text match the format the screen
        // parses.
        val format = ReportPeriod.dateFormat
        rule.onNodeWithTag("report-first").performTextReplacement(LocalDate.now().minusDays(21).format(format))
        rule.onNodeWithTag("report-last").performTextReplacement(LocalDate.now().minusDays(19).format(format))
        rule.tap("report-apply")
        rule.summaryShows(1)
        // Moving the last date to 30 days ago puts it before the first date, 21 days ago, which
        // must bring the error message.
        rule.onNodeWithTag("report-last").performTextReplacement(LocalDate.now().minusDays(30).format(format))
        rule.tap("report-apply")
        rule.waitForText("Période invalide : dates JJ/MM/AAAA, la première avant la seconde.")
        rule.tap("reports-back")
        rule.home()
    }

    @Test
    fun generatedPdfIsReadBackAndPreviewed() {
        attacks(1, 2, 3)
        openReports()
        rule.summaryShows(3)
        val pdf = generate()
        // PDFBox reads the file back, which shows the bytes form a loadable PDF with at least one
        // page.
        val pages = Loader.loadPDF(pdf).use { it.numberOfPages }
        assertEquals(true, pages >= 1)
        rule.tap("report-open")
        // The page indicator reads "1 / n", with n taken from PDFBox's page count.
        rule.waitForText("1 / $pages")
        rule.waitFor { rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Page 1 du rapport PDF")).fetchSemanticsNodes().isNotEmpty() }
        // A second tap while page 2 is still rendering cancels that render: no error is shown.
        repeat(2) { rule.onNodeWithTag("pdf-next").performClick() }
        rule.waitFor { rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Page 3 du rapport PDF")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, rule.onAllNodesWithText("Impossible de lire ce PDF", substring = true).fetchSemanticsNodes().size)
        rule.tap("pdf-close")
        // Switching curves off must give a shorter document than the first one.
        rule.tap("report-curves")
        val withoutCurves = Loader.loadPDF(generate()).use { it.numberOfPages }
        assertEquals(true, withoutCurves < pages)
    }

    @Test
    fun pdfIsSharedThroughTheFileProvider() {
        attacks(1)
        openReports()
        generate()
        rule.tap("report-share")
        val chooser = shadowOf(rule.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("fr.belsaria.avfpulse.fileprovider", stream.authority)
    }

    @Test
    fun savingWritesTheSameBytesOrSaysItFailed() {
        attacks(1)
        openReports()
        val pdf = generate()
        val resolver = shadowOf(rule.activity.contentResolver)
        val chosen = Uri.parse("content://documents/rapport.pdf")
        val written = ByteArrayOutputStream()
        // Opening an output stream on this URI returns the registered buffer.
        resolver.registerOutputStream(chosen, written)
        rule.tap("report-save")
        // The save tap starts the document picker for a result; receiveResult answers it as if the
        // user had picked the URI.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(chosen))
        rule.waitForText("PDF enregistré.")
        // The saved bytes must equal those of the cached PDF, byte for byte.
        assertArrayEquals(pdf.readBytes(), written.toByteArray())
        val full = Uri.parse("content://documents/plein.pdf")
        resolver.registerOutputStream(full, object : OutputStream() {
            // Each write throws an IOException, so the save can only end in the failure message.
            override fun write(b: Int) = throw IOException("Espace insuffisant")
        })
        rule.tap("report-save")
        val again = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(full))
        rule.waitForText("Impossible d’enregistrer le PDF. Choisissez un autre emplacement puis réessayez.")
    }

    @Test
    fun unreadableSavedRangeShowsItsMessage() {
        val application = ApplicationProvider.getApplicationContext<AvfApplication>()
        // The saved range under the "report-range" key cannot be parsed as a period, and the model
        // is expected to turn that into its error message.
        val model = ReportsViewModel(application.container.reports, application.container.preferences, SavedStateHandle(mapOf("report-range" to "2026-13-01/hier")))
        // The error is awaited while data is being collected in a MainScope; the collection is
        // cancelled afterwards.
        val collection = model.data.launchIn(kotlinx.coroutines.MainScope())
        // Up to 100 rounds of idling the main looper plus a 20 ms sleep, about 2 s; the rounds
        // after the error appears do nothing.
        repeat(100) { if (model.error.value == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        collection.cancel()
        assertEquals("Impossible de lire le rapport. Fermez puis rouvrez l’application.", model.error.value)
    }
}

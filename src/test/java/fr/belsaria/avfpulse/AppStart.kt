/*
 * Launches the app through its launch intent under Robolectric with native graphics. The test
 * polls until the home text appears, draws the window to a PNG, then prints the application and
 * activity class names and every visible text.
 */
package fr.belsaria.avfpulse

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches the app as the launcher does, from the manifest, with its
 * own application, database and preferences; writes target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AvfApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A node can carry several texts, so all of them are flattened in tree order.
     */
    private fun texts(): List<String> = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        .fetchSemanticsNodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Fails at once if the manifest declares no launcher activity.
        val launch = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            repeat(400) { if ("Aucune crise en cours" !in texts()) { compose.waitForIdle(); Thread.sleep(25) } }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // NATIVE graphics mode lets draw produce real pixels in this bitmap, sized to the
                // decor view.
                val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(picture))
                File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("${activity.application.javaClass.name} · ${activity.componentName.className}")
            }
            println(texts().joinToString("\n"))
        }
    }
}

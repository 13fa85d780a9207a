/*
 * Sets up the single activity. It dismisses the splash screen with no exit animation and draws
 * edge to edge under transparent dark system bars. It then takes the repositories from the
 * application's container and builds three view models, which go to the Compose root inside the
 * app theme.
 */
package fr.belsaria.avfpulse

import android.graphics.Color as AndroidColor
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.belsaria.avfpulse.report.ReportsViewModel
import fr.belsaria.avfpulse.ui.FollowUpViewModel
import fr.belsaria.avfpulse.ui.PulseApp
import fr.belsaria.avfpulse.ui.PulseViewModel
import fr.belsaria.avfpulse.ui.theme.AVFPulseTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The splashScreen property exists only from API 31 (S), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Removing the view right away replaces the default exit animation.
            splashScreen.setOnExitAnimationListener { splashScreenView -> splashScreenView.remove() }
        }
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(
                AndroidColor.TRANSPARENT,
            ),
            navigationBarStyle = SystemBarStyle.dark(AndroidColor.TRANSPARENT),
        )
        // The cast throws a ClassCastException unless the running Application is an AvfApplication
        // or a subclass.
        val container = (application as AvfApplication).container
        val attacks = container.attacks
        setContent {
            // The initializer runs only when no view model of this type exists yet for the owner,
            // so recomposition and configuration changes reuse the same instance.
            // createSavedStateHandle gives each view model its own saved state.
            val pulseViewModel: PulseViewModel = viewModel {
                PulseViewModel(
                    repository = attacks,
                    savedState = createSavedStateHandle(),
                )
            }
            val followUpViewModel: FollowUpViewModel = viewModel {
                FollowUpViewModel(
                    repository = container.followUp,
                    preferences = container.preferences,
                    saved = createSavedStateHandle(),
                )
            }
            val reportsViewModel: ReportsViewModel = viewModel {
                ReportsViewModel(
                    repository = container.reports,
                    preferences = container.preferences,
                    saved = createSavedStateHandle(),
                )
            }
            AVFPulseTheme {
                PulseApp(
                    viewModel = pulseViewModel,
                    followUp = followUpViewModel,
                    reports = reportsViewModel,
                )
            }
        }
    }
}

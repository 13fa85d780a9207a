/*
 * Builds the About screen: a panel with the app name, the installed version, a button for the
 * studio website and medical disclaimers, then a privacy panel. AboutSection reads the version
 * once per context, calls openStudioWebsite on click, and keeps a remembered flag that shows a
 * fallback line when no app took the link.
 */
package fr.belsaria.avfpulse.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.ui.theme.pulseCyan

@Composable
fun AboutSection() {
    val context = LocalContext.current
    // Keyed on context, so the package lookup runs once rather than on every recomposition; a null
    // versionName becomes empty, leaving just "Version ".
    val versionName = remember(context) {
        // The getPackageInfo(String, int) overload is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    NeonPanel(Modifier.fillMaxWidth().testTag("about")) {
        Text("À propos d’AVF Pulse", color = pulseCyan, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("AVF Pulse", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Version $versionName", modifier = Modifier.testTag("app-version"), color = iceBlue)
        Text("Développé par Kestrel Forge", fontSize = 14.sp)
        // Set when no browser could open the website
        val unavailable = remember { mutableStateOf(false) }
        // The lambda keeps the same instance across recompositions and sets the flag on every
        // click, so a later successful open hides the message again.
        val openWebsite = remember(context) {
            {
                val opened = openStudioWebsite(context)
                unavailable.value = !opened
            }
        }
        TextButton(
            onClick = openWebsite,
            modifier = Modifier.testTag("studio-website"),
        ) { Text("kestrelforge.example") }
        if (unavailable.value) {
            Text("Aucun navigateur disponible pour ouvrir le site.", color = iceBlue, fontSize = 12.sp)
        }
        Text("AVF Pulse est un outil de suivi des crises d’algie vasculaire de la face.", color = iceBlue, fontSize = 14.sp)
        Text("AVF Pulse est un outil de suivi et ne remplace pas un avis, un diagnostic ou une prise en charge médicale.", color = iceBlue, fontSize = 13.sp)
    }
    NeonPanel(Modifier.fillMaxWidth().testTag("privacy")) { PrivacySection() }
}

/**
 * Opens the studio's website in a browser; false when no installed app takes the link.
 */
fun openStudioWebsite(context: Context): Boolean = try {
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://kestrelforge.example"))
            .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) },
    )
    true
} catch (_: ActivityNotFoundException) {
    false
}

@Composable
fun PrivacySection() {
    // The texts have no container of their own and stack inside whatever layout the caller gives,
    // here the privacy NeonPanel.
    Text("Confidentialité", color = pulseCyan, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Text(
        "Vos crises, douleurs de fond, compléments, périodes, traitements et réglages restent sur cet appareil : " +
            "une base de données et des préférences locales à l’application. Aucun compte, aucun envoi, aucune publicité.",
        color = iceBlue,
        fontSize = 13.sp,
    )
    Text(
        "Les rapports PDF sont créés sur l’appareil et ne quittent l’application que si vous les partagez ou les enregistrez.",
        color = iceBlue,
        fontSize = 13.sp,
    )
}

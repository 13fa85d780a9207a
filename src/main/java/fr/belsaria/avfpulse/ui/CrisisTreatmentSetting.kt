/*
 * Shows an editable crisis-treatment label. The field starts from savedName, edits stay local, and
 * the button passes the current text to save unless busy is true.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.data.model.CRISIS_TREATMENT_NAME_LIMIT

@Composable
fun CrisisTreatmentSetting(savedName: String, busy: Boolean, save: (String) -> Unit) {
    // Keyed on savedName, so a new saved value throws away any unsaved draft. rememberSaveable
    // also keeps the draft across configuration changes.
    var name by rememberSaveable(savedName) { mutableStateOf(savedName) }
    NeonPanel(Modifier.fillMaxWidth().testTag("treatment-setting")) {
        Text("Traitement de crise", fontSize = 19.sp, fontWeight = FontWeight.Bold)
        // Typed or pasted text is cut to its first CRISIS_TREATMENT_NAME_LIMIT characters rather
        // than rejected. save still receives blank or whitespace-only text unchanged.
        OutlinedTextField(
            name,
            { name = it.take(CRISIS_TREATMENT_NAME_LIMIT) },
            Modifier.fillMaxWidth().testTag("treatment-name"),
            singleLine = true,
            label = { Text("Libellé local") }
        )
        Text(
            "Libellé libre · vide = Imiject · 40 caractères maximum",
            color = iceBlue,
            fontSize = 12.sp
        )
        // Disabled while busy is true, so save cannot be called again until the caller clears it.
        Button(
            { save(name) },
            Modifier.testTag("save-treatment-name"),
            enabled = !busy
        ) { Text("Enregistrer le libellé") }
    }
}

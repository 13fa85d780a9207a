/*
 * Stores user settings in a Preferences DataStore and publishes them as a single UserPreferences
 * flow. Reads map each key to a field with a default when the key is absent. Every write goes
 * through store.edit, which applies changes as one transaction. Custom treatments are kept as an
 * encoded string set, and each change to them decodes the current set, modifies it and re-encodes
 * it inside the same edit block, so edits made in parallel are not lost.
 */
package fr.belsaria.avfpulse.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import fr.belsaria.avfpulse.data.model.CustomTreatment
import fr.belsaria.avfpulse.data.model.cleanCustomTreatmentName
import fr.belsaria.avfpulse.data.model.decodeCustomTreatments
import fr.belsaria.avfpulse.data.model.encodeCustomTreatments
import fr.belsaria.avfpulse.data.model.normalizeCrisisTreatmentName
import fr.belsaria.avfpulse.data.model.requireAvailableName
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate backs one DataStore for the avf_preferences file; DataStore does not allow a second
 * instance on the same file in one process.
 */
val Context.avfPreferences: DataStore<Preferences> by preferencesDataStore(name = "avf_preferences")

class PreferencesRepository(private val store: DataStore<Preferences>) {
    // These key names are what is saved on disk, so renaming one would make previously saved
    // values unreadable.
    private val customKey = stringSetPreferencesKey("custom_treatments_v1")
    private val treatmentKey = stringPreferencesKey("crisis_treatment_name")
    private val cycleKey = booleanPreferencesKey("menstrual_tracking_enabled")
    private val oxygenKey = doublePreferencesKey("oxygen_default_flow_rate_lpm")
    private val hapticKey = booleanPreferencesKey("haptic_feedback_enabled")

    // Missing keys fall back to defaults: haptics on, cycle tracking off, and no default oxygen
    // flow rate.
    val preferences: Flow<UserPreferences> = store.data.map { p ->
        UserPreferences(
            oxygenDefaultFlowRate = p[oxygenKey],
            hapticFeedbackEnabled = p[hapticKey] ?: true,
            menstrualTrackingEnabled = p[cycleKey] ?: false,
            crisisTreatmentName = normalizeCrisisTreatmentName(p[treatmentKey] ?: ""),
            customTreatments = decodeCustomTreatments(p[customKey] ?: emptySet()),
        )
    }

    // The id is generated before the edit, so the returned object matches the stored one. If
    // requireAvailableName throws, the edit is not written and the exception reaches the caller.
    suspend fun addCustomTreatment(name: String): CustomTreatment {
        val treatment = CustomTreatment(
            id = UUID.randomUUID().toString(),
            name = cleanCustomTreatmentName(name),
        )
        store.edit { p ->
            val current = decodeCustomTreatments(p[customKey] ?: emptySet())
            current.requireAvailableName(treatment.name)
            p[customKey] = encodeCustomTreatments(current + treatment)
        }
        return treatment
    }

    suspend fun renameCustomTreatment(id: String, name: String) {
        val cleanName = cleanCustomTreatmentName(name)
        store.edit { p ->
            val current = decodeCustomTreatments(p[customKey] ?: emptySet())
            // This fails with a user-facing message if the treatment was deleted before this edit
            // ran.
            require(current.any { it.id == id }) { "Ce traitement n’est plus dans votre liste." }
            current.requireAvailableName(cleanName, id)
            p[customKey] = encodeCustomTreatments(current.map { if (it.id == id) it.copy(name = cleanName) else it })
        }
    }

    // An unknown id leaves the list unchanged but still rewrites the key.
    suspend fun deleteCustomTreatment(id: String) {
        store.edit { p ->
            val current = decodeCustomTreatments(p[customKey] ?: emptySet())
            p[customKey] = encodeCustomTreatments(current.filterNot { it.id == id })
        }
    }

    suspend fun setOxygenDefaultFlowRate(value: Double?) {
        // This rejects NaN, infinities, zero and negative values before the store is touched; for
        // example 0.0 fails and 2.5 passes. Null removes the key.
        require(value == null || (value.isFinite() && value > 0.0))
        store.edit { p ->
            if (value == null) p.remove(oxygenKey) else p[oxygenKey] = value
        }
    }

    suspend fun setCrisisTreatmentName(value: String) {
        // The name is normalized on write as well as on read, so the stored value matches what the
        // flow reports.
        store.edit { p -> p[treatmentKey] = normalizeCrisisTreatmentName(value) }
    }

    suspend fun setMenstrualTrackingEnabled(enabled: Boolean) {
        store.edit { p -> p[cycleKey] = enabled }
    }

    suspend fun setHapticFeedbackEnabled(enabled: Boolean) {
        store.edit { p -> p[hapticKey] = enabled }
    }
}

package fr.belsaria.avfpulse.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps a single DataStore for this file name per process.
 */
val Context.avfPreferences: DataStore<Preferences> by preferencesDataStore(name = "avf_preferences")

package fr.belsaria.avfpulse

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import fr.belsaria.avfpulse.data.preferences.PreferencesRepository

/**
 * The application of the tests: AvfApplication with preferences stored in this test's own files,
 * as the process-wide DataStore of avfPreferences would carry settings from one test to the next.
 */
class TestApplication : AvfApplication() {
    override val container: AppContainer by lazy { AppContainer(this, preferences = testPreferences(this)) }
}

fun testPreferences(context: Context) =
    PreferencesRepository(PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("avf_preferences") })

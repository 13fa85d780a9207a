/*
 * Wires the data layer: opens one database and hands it to the report, attack and follow-up
 * repositories, with the attack repository also getting the preferences repository.
 */
package fr.belsaria.avfpulse

import android.content.Context
import fr.belsaria.avfpulse.data.local.AvfDatabase
import fr.belsaria.avfpulse.data.preferences.PreferencesRepository
import fr.belsaria.avfpulse.data.preferences.avfPreferences
import fr.belsaria.avfpulse.data.repository.AttackRepository
import fr.belsaria.avfpulse.data.repository.FollowUpRepository
import fr.belsaria.avfpulse.report.ReportRepository

class AppContainer(
    context: Context,
    databaseName: String = "avf-pulse.db",
    preferences: PreferencesRepository = PreferencesRepository(context.applicationContext.avfPreferences),
) {
    val preferences: PreferencesRepository = preferences
    private val database = AvfDatabase.build(context, databaseName)
    val reports = ReportRepository(database)
    val attacks = AttackRepository(database, this.preferences)
    val followUp = FollowUpRepository(database)
}

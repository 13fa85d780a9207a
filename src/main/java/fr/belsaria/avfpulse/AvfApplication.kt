/*
 * Builds one AppContainer lazily on first access; open for subclass overrides.
 */
package fr.belsaria.avfpulse

import android.app.Application

open class AvfApplication : Application() {
    open val container: AppContainer by lazy { AppContainer(this) }
}

/*
 * Ten named symbols the UI can refer to, in a fixed order.
 */
package fr.belsaria.avfpulse.ui

enum class PulseSymbol {
    Flame,
    History,
    Chart,
    Settings,
    Clock,
    Calendar,
    Pen,
    Face,
    Home,
    Check,
}

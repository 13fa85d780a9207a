/*
 * How an event's dates relate to recorded periods, or that no comparison was possible.
 */
package fr.belsaria.avfpulse.data.repository

enum class PeriodMatch {
    DURING_RECORDED_PERIOD,
    OUTSIDE_RECORDED_PERIOD,
    UNAVAILABLE,
}

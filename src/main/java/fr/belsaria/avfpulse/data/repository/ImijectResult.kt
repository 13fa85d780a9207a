/*
 * Outcome of an Imiject request: Recorded carries an event id, and Ignored carries nothing.
 */
package fr.belsaria.avfpulse.data.repository

sealed interface ImijectResult {
    data class Recorded(val eventId: Long) : ImijectResult
    data object Ignored : ImijectResult
}

/*
 * Immutable value pairing a region and side with their count.
 */
package fr.belsaria.avfpulse.report

data class LocationFrequency(val region: String, val side: String, val count: Int)

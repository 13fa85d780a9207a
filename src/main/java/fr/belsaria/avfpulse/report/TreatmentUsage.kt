/*
 * Holds a treatment name with its use count and attack count.
 */
package fr.belsaria.avfpulse.report

data class TreatmentUsage(
    val name: String,
    val uses: Int,
    val attacks: Int,
)

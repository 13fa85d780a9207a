/*
 * Counts split into during, outside and unknown; comparable sums just the first two, e.g. 3, 5, 2
 * gives 8.
 */
package fr.belsaria.avfpulse.report

data class CycleStats(val during: Int, val outside: Int, val unknown: Int) {
    val comparable get() = during + outside
}

/*
 * Holds the optional extra details recorded for one attack, keyed by its id: tag sets and
 * free-text notes.
 */
package fr.belsaria.avfpulse.data.model

data class AttackSupplement(
    val attackId: Long,
    val contexts: Set<ContextTag> = emptySet(),
    val before: Set<BeforeState> = emptySet(),
    val after: Set<AfterState> = emptySet(),
    val contextObservation: String = "",
    val observation: String = "",
    val updatedAt: Long,
)

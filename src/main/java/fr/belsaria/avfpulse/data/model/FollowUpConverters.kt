/*
 * Converts sets of ContextTag, BeforeState and AfterState to comma-joined enum names and back, so
 * each set fits in one string.
 */
package fr.belsaria.avfpulse.data.model

class FollowUpConverters {
    /**
     * Sorting by name makes equal sets yield the same string whatever their iteration order.
     */
    fun contexts(value: Set<ContextTag>): String = value.sortedBy { it.name }.joinToString(",") { it.name }

    /**
     * An empty string splits to one empty piece, which the filter drops, giving an empty set; an
     * unknown name makes valueOf throw.
     */
    fun readContexts(value: String): Set<ContextTag> = value.split(",").filter { it.isNotEmpty() }.map { ContextTag.valueOf(it) }.toSet()

    fun before(value: Set<BeforeState>): String = value.sortedBy { it.name }.joinToString(",") { it.name }

    fun readBefore(value: String): Set<BeforeState> = value.split(",").filter { it.isNotEmpty() }.map { BeforeState.valueOf(it) }.toSet()

    fun after(value: Set<AfterState>): String = value.sortedBy { it.name }.joinToString(",") { it.name }

    fun readAfter(value: String): Set<AfterState> = value.split(",").filter { it.isNotEmpty() }.map { AfterState.valueOf(it) }.toSet()
}

package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.local.HistoryEntry

// Maps a list index to the key of the item at that index.
private class HistoryKeyLookup(val key: (HistoryEntry) -> Any, val items: List<HistoryEntry>) : (Int) -> Any {
    /**
     * Throws if index is outside items, since get checks bounds.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

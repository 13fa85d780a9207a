package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.local.HistoryEntry

// Maps a list index to the content type of the item at that index.
private class HistoryContentTypeLookup(val contentType: (HistoryEntry) -> Any?, val items: List<HistoryEntry>) : (Int) -> Any? {
    /**
     * Throws if index is outside items, and a null content type is passed through as is.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

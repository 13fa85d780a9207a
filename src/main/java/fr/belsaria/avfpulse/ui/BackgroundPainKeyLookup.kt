package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.BackgroundPainEpisode

// Maps a list index to the key of the item at that index.
private class BackgroundPainKeyLookup(val key: (BackgroundPainEpisode) -> Any, val items: List<BackgroundPainEpisode>) : (Int) -> Any {
    /**
     * Throws if index is outside items, since get checks bounds.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

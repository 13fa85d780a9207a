/*
 * Zero-argument callable that passes its stored HistoryEntry to onOpen when invoked.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.local.HistoryEntry

private class OpenHistoryEntryAction(val onOpen: (HistoryEntry) -> Unit, val entry: HistoryEntry) : () -> Unit {
    override fun invoke() {
        onOpen(entry)
    }
}

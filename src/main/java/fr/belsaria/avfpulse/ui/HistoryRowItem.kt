/*
 * Draws one history entry as a clickable neon panel inside a lazy list, with the entry picked by
 * its index in the list.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import fr.belsaria.avfpulse.data.local.HistoryEntry

internal class HistoryRowItem(
    private val items: List<HistoryEntry>,
    private val open: (HistoryEntry) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be valid for this same list, or the lookup throws.
        val entry = items[i]
        // The click lambda is remembered per open and entry, so it is rebuilt only when either
        // changes; the test tag includes the entry id.
        NeonPanel(
            Modifier.fillMaxWidth()
                .clickable(onClick = remember(open, entry) { { open(entry) } })
                .testTag("history-row-${entry.id}"),
            content = { HistoryRowContent(entry) }
        )
    }
}

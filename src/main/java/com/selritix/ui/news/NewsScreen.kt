/*
 * Shows the news feed of a NewsViewModel inside a ManagerFrame. The first composition asks the
 * view model to load, and the frame's reload action forces a fresh fetch. The body follows the
 * view model's state: a progress bar, a notice for a cached copy, an empty message and a list of
 * cards.
 */
package com.selritix.ui.news

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.News
import com.selritix.i18n.str
import com.selritix.ui.bios.ManagerFrame

/** The reload action: fetches the feed again past the saved copy. */
fun reloadNews(vm: NewsViewModel): Any = vm.load(force = true)

@Composable
fun NewsScreen(onBack: () -> Unit) {
    val vm: NewsViewModel = viewModel()
    // Keyed on the view model, so the load runs once when the screen enters composition, not on
    // every recomposition. The reload button is the only forced fetch.
    LaunchedEffect(vm) { vm.load() }
    val ui = vm.state.value
    // The reload button is disabled while loading, so a forced fetch never starts on top of one
    // that is running.
    ManagerFrame(
        title = { Text(str("news.title")) },
        onBack = onBack,
        actions = { TextButton(onClick = { reloadNews(vm) }, enabled = !ui.loading) { Text(str("news.reload")) } },
    ) {
        if (ui.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (ui.fromCache) Text(str("news.cached"), style = MaterialTheme.typography.labelMedium)
        // Checks loading so that an empty list during a fetch shows only the progress bar, not the
        // empty text.
        if (!ui.loading && ui.items.isEmpty()) Text(str("news.empty"), Modifier.padding(top = 16.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            // One card per item, in list order.
            items(ui.items) { item ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(item.title, style = MaterialTheme.typography.titleMedium)
                        // The date line is left out when the item's date is empty.
                        if (item.date.isNotEmpty()) Text(item.date, style = MaterialTheme.typography.labelSmall)
                        Text(item.body, style = MaterialTheme.typography.bodyMedium)
                        // The open button appears only for items that have a link, and it passes
                        // that link to News.onNewsLink.
                        item.link?.let { link -> TextButton(onClick = { News.onNewsLink(link) }) { Text(str("news.open")) } }
                    }
                }
            }
        }
    }
}

/*
 * Forwards each change to the search text to the home view model as the query.
 */
package com.selritix.ui.home

class SearchQuerySetter(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setQuery(query)
    }
}

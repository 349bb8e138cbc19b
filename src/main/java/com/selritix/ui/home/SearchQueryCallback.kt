package com.selritix.ui.home

// Forwards search text changes to the view model.
class SearchQueryCallback(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    /**
     * Every change passes the full query text straight to setQuery.
     */
    override fun invoke(query: String) = viewModel.setQuery(query)
}

/*
 * Forwards a chosen sort order to the home view model.
 */
package com.selritix.ui.home

class SortSelectAction(
    private val viewModel: HomeViewModel,
) : (HomeSort) -> Unit {
    override fun invoke(sort: HomeSort) {
        viewModel.setSort(sort)
    }
}

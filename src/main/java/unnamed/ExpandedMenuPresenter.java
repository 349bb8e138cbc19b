/*
 * Shows a menu model as a list through a MenuItemsAdapter, sends item clicks back to the menu, and
 * opens each submenu in a dialog. onSubMenuSelected builds that dialog with an AlertDialogBuilder.
 * It also creates a nested presenter whose callback is the SubMenuDialog, registers it on the
 * submenu, and gives the presenter's adapter to the dialog params. Close and submenu events go to
 * the callback field only when it is set. updateMenuView and initForMenu refresh the adapter only
 * when one exists.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class ExpandedMenuPresenter implements MenuPresenterBase, AdapterView.OnItemClickListener {
    /**
     * Can stay null. The refresh paths check it, but onItemClick uses both adapter and menu
     * without checks, so both must be set before any click arrives.
     */
    public MenuItemsAdapter adapter;
    public SelectionCallback callback;
    public Context context;
    public LayoutInflater inflater;
    public MenuModel menu;
    public ExpandedMenuView menuView;

    public ExpandedMenuPresenter(ContextWrapper contextWrapper) {
        this.context = contextWrapper;
        this.inflater = LayoutInflater.from(contextWrapper);
    }

    @Override // unnamed.MenuPresenterBase
    public final void setCallback(SelectionCallback callback) {
        throw new NullPointerException();
    }

    @Override // unnamed.MenuPresenterBase
    public final void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        // Reads the field into a local once, so the null check and the call use the same
        // reference.
        SelectionCallback selectionCallback = this.callback;
        if (selectionCallback != null) {
            selectionCallback.setSelected(menu, allMenusAreClosing);
        }
    }

    @Override // unnamed.MenuPresenterBase
    public final boolean onMenuItemSelected(MenuItemModel menuItem) {
        return false;
    }

    @Override // unnamed.MenuPresenterBase
    public final boolean expandItemActionView(MenuItemModel menuItem) {
        return false;
    }

    @Override // unnamed.MenuPresenterBase
    public final void updateMenuView() {
        // When no adapter has been created yet there is nothing to refresh, and the call does
        // nothing.
        MenuItemsAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override // unnamed.MenuPresenterBase
    public final void initForMenu(Context context, MenuModel menuModel) {
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        // The menu is stored even when the context branch above is skipped, and a present adapter
        // is told to reload from it.
        this.menu = menuModel;
        MenuItemsAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override // unnamed.MenuPresenterBase
    public final boolean onSubMenuSelected(SubMenuModel subMenu) {
        // A submenu with no visible items opens no dialog and reports false.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        SubMenuDialog subMenuDialog = new SubMenuDialog();
        subMenuDialog.subMenu = subMenu;
        Context context = subMenu.context;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        DialogParams dialogParams = (DialogParams) alertDialogBuilder.params;
        // The nested presenter is built on the builder params' context, while the submenu's own
        // context is the one passed to addMenuPresenter.
        ExpandedMenuPresenter expandedMenuPresenter = new ExpandedMenuPresenter(dialogParams.context);
        subMenuDialog.presenter = expandedMenuPresenter;
        expandedMenuPresenter.callback = subMenuDialog;
        subMenu.addMenuPresenter(expandedMenuPresenter, context);
        ExpandedMenuPresenter expandedMenuPresenter2 = subMenuDialog.presenter;
        // The adapter is created lazily on the nested presenter, so a presenter that already has
        // one keeps it.
        if (expandedMenuPresenter2.adapter == null) {
            expandedMenuPresenter2.adapter = new MenuItemsAdapter(expandedMenuPresenter2);
        }
        dialogParams.adapter = expandedMenuPresenter2.adapter;
        dialogParams.onClickListener = subMenuDialog;
        // A header view takes the place of the icon and title. The icon and title are set only
        // when there is no header view.
        View view = subMenu.headerView;
        if (view != null) {
            dialogParams.view = view;
        } else {
            dialogParams.icon = subMenu.icon;
            dialogParams.title = subMenu.title;
        }
        dialogParams.onDismissListener = subMenuDialog;
        (subMenuDialog.dialog = alertDialogBuilder.create()).setOnDismissListener(subMenuDialog);
        // The window attributes are changed after create() and before show(), so the dialog first
        // appears as an attached application dialog with FLAG_ALT_FOCUSABLE_IM added to its
        // existing flags.
        WindowManager.LayoutParams attributes = subMenuDialog.dialog.getWindow().getAttributes();
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attributes.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        subMenuDialog.dialog.show();
        // Both paths return true, so any submenu with visible items counts as handled whether or
        // not a callback is set.
        SelectionCallback selectionCallback = this.callback;
        if (selectionCallback != null) {
            selectionCallback.isSelected(subMenu);
            return true;
        }
        return true;
    }

    @Override // unnamed.MenuPresenterBase
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Maps the clicked list position to the adapter's item at that position and has the menu
        // perform it, with this presenter and 0 as the remaining arguments.
        this.menu.performItem(this.adapter.getItem(position), this, 0);
    }
}

// Stands in for AndroidX internals under shrunk names, used only by the files of
// src/main/java/unnamed: the menu model and dialog pieces of a list menu presenter, the soft
// keyboard controller and API outlines of an insets controller, view-model factory pieces, and
// small holders.
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.ListAdapter
import android.widget.TextView

/** A menu; performItem runs an item's action. */
open class MenuModel(@JvmField val items: List<MenuItemModel>) {
    /**
     * Runs the item's action and answers true, but never closes the menu or opens a submenu, and
     * ignores presenter and flags; AndroidX's performItemAction closes the menu after an item runs
     * unless the flags ask it not to.
     */
    fun performItem(item: Any?, presenter: MenuPresenterBase?, flags: Int) = (item as? MenuItemModel)?.let { it.action.run(); true } ?: false
}
class MenuItemModel(@JvmField val title: CharSequence, @JvmField val action: Runnable)

class SubMenuModel(
    items: List<MenuItemModel>, @JvmField val context: Context, @JvmField val title: CharSequence?,
    @JvmField val icon: Drawable?, @JvmField val headerView: View?,
) : MenuModel(items) {
    @JvmField val presenters = ArrayList<MenuPresenterBase>()
    fun hasVisibleItems() = items.isNotEmpty()
    fun addMenuPresenter(presenter: MenuPresenterBase, context: Context) {
        presenters.add(presenter)
        presenter.initForMenu(context, this)
    }
}

/** MenuPresenter. */
interface MenuPresenterBase {
    fun setCallback(callback: SelectionCallback)
    fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean)
    fun onMenuItemSelected(item: MenuItemModel): Boolean
    fun expandItemActionView(item: MenuItemModel): Boolean
    fun updateMenuView()
    fun initForMenu(context: Context, menu: MenuModel)
    fun onSubMenuSelected(subMenu: SubMenuModel): Boolean
    fun flagActionItems(): Boolean
}

/** Lists the items of the presenter's menu by title. */
class MenuItemsAdapter(private val presenter: ExpandedMenuPresenter) : BaseAdapter() {
    override fun getCount() = presenter.menu?.items?.size ?: 0
    override fun getItem(position: Int): Any = presenter.menu!!.items[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup?) =
        (convertView as? TextView ?: TextView(presenter.context)).apply { text = presenter.menu!!.items[position].title }
}

/** AlertDialog parameters; context is themed for the dialog. */
class DialogParams(@JvmField val context: ContextWrapper) {
    @JvmField var adapter: ListAdapter? = null
    @JvmField var onClickListener: DialogInterface.OnClickListener? = null
    @JvmField var onDismissListener: DialogInterface.OnDismissListener? = null
    @JvmField var view: View? = null
    @JvmField var icon: Drawable? = null
    @JvmField var title: CharSequence? = null
}

class AlertDialogBuilder(context: Context) {
    @JvmField val params: Any = DialogParams(ContextThemeWrapper(context, 0))
    fun create(): Dialog = (params as DialogParams).let { p ->
        AlertDialog.Builder(p.context).setAdapter(p.adapter, p.onClickListener).setOnDismissListener(p.onDismissListener)
            .apply { if (p.view != null) setCustomTitle(p.view) else setIcon(p.icon).setTitle(p.title) }.create()
    }
}

/** The dialog of a submenu: a click performs the item, a dismiss closes the menu. */
class SubMenuDialog : SelectionCallback, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    @JvmField var subMenu: SubMenuModel? = null
    @JvmField var presenter: ExpandedMenuPresenter? = null
    @JvmField var dialog: Dialog? = null
    override fun isSelected(item: MenuModel) = false
    override fun setSelected(item: MenuModel, selected: Boolean) { if (selected || item === subMenu) dialog?.dismiss() }
    override fun onClick(d: DialogInterface, which: Int) { subMenu?.performItem(presenter?.adapter?.getItem(which), null, 0) }
    override fun onDismiss(d: DialogInterface) { presenter?.onCloseMenu(subMenu!!, true) }
}

/** SoftwareKeyboardControllerCompat: j the implementation, t() shows the keyboard, j() hides it. */
class vg1(private val view: View, @JvmField val j: Any? = null) {
    private val imm get() = view.context.getSystemService(InputMethodManager::class.java)
    /**
     * t() and j() call the input method manager directly on every API level, where AndroidX goes
     * through the window insets controller on newer releases.
     */
    fun t() { imm?.showSoftInput(view, 0) }
    fun j() { imm?.hideSoftInputFromWindow(view.windowToken, 0) }
}

/** Outlines of WindowInsetsController calls: o clears an appearance bit, n sets swipe-to-show bars. */
object ea4 {
    @JvmStatic fun o(controller: WindowInsetsController, mask: Int) = controller.setSystemBarsAppearance(0, mask)
    @JvmStatic fun n(controller: WindowInsetsController) =
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
}

/** ViewModelProvider.Factory and its models. */
interface ModelFactory { fun create(cls: Class<*>): ModelBase }
open class ModelBase
class SessionStore(@JvmField val stateAutomaticallySaved: Boolean) : ModelBase()
class FallbackModel : ModelBase()

class an3

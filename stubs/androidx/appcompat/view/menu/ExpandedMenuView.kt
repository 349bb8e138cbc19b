// Stands in for appcompat's ExpandedMenuView: the list view that shows an expanded menu.
package androidx.appcompat.view.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A plain ListView; the real view also implements MenuView and invokes the tapped item.
 */
class ExpandedMenuView(context: Context, attrs: AttributeSet?) : ListView(context, attrs)

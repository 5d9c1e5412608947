/*
 * Binds a fixed list of ListMenuItem entries to rows that show each item's caption and icon, and
 * reports row clicks through ClickableAdapter. Row ids come from each item's own id, so ids must
 * be unique within the list.
 */
package net.dorteno.ui.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.dorteno.R
import net.dorteno.get
import net.dorteno.ui.ListMenuItem
import net.dorteno.ui.common.ClickableAdapter

/**
 * Adapter for simple [ListMenuItem] list
 * @param dataset Set of data
 */
class SimpleMenuAdapter(private val dataset : List<ListMenuItem>) :
        ClickableAdapter<SimpleMenuAdapter.MenuItemHolder>() {

    init {
        // Stable ids let the RecyclerView track rows by getItemId rather than by position.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
        val item = dataset[position]

        holder.textView.text = item.caption
        // The icon goes in the left slot, and the zeros leave the top, right and bottom slots
        // empty.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater,
                                    parent: ViewGroup,
                                    viewType: Int): MenuItemHolder {
        return MenuItemHolder(inflater.inflate(R.layout.item_menu_item, parent, false))
    }

    override fun getItemCount() = dataset.size

    override fun getItemId(position: Int) = dataset[position].id.toLong()

    /**
     * Holder for [SimpleMenuAdapter]
     * @property textView TextView [TextView]
     */
    open class MenuItemHolder(itemView: View) : ClickableAdapter.ViewHolder(itemView) {
        val textView = itemView.get<TextView>(android.R.id.text1)

        init { registerClickHandle(itemView) }
    }
}

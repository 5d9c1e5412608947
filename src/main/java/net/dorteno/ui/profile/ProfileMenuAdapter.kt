/*
 * Adapts a flat, mutable list of menu items plus one header row at position 0 that is not in the
 * list, so adapter position p > 0 maps to dataset[p - 1]. getItemViewType picks a view type from
 * the item's state, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills in
 * the caption and icon, or the user's data for the header. ProfileFragment edits dataset directly
 * and then calls the notify methods.
 */
package net.dorteno.ui.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.get
import net.dorteno.setImageAsync
import net.dorteno.ui.ListMenuItem
import net.dorteno.ui.MenuItemState
import net.dorteno.ui.common.ClickableAdapter

class ProfileMenuAdapter(val dataset: MutableList<ListMenuItem>)
    : ClickableAdapter<ProfileMenuAdapter.MenuItemHolder>() {

    init {
        // Ids come from getItemId, so ids of the items shown together should be distinct.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
        when (holder) {
            is MenuHeaderHolder -> with(DortenoApp.graph.dataStorage) {
                holder.textView.text = userNickname
                holder.imageView.setImageAsync(userAvatarPath, DortenoApp.OPTIONS_AVATAR)
                holder.imageViewBackground.setImageAsync(userBackgroundPath, DortenoApp.OPTIONS_BACKGROUND)
            }

            is MenuGroupHolder -> get(position)?.let {
                holder.textView.text = it.caption
                // The right-hand drawable shows an up arrow when the group is expanded and a down
                // arrow otherwise; 0 means no drawable.
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                        it.icon,
                        0,
                        if (it.state == MenuItemState.EXPANDED)
                            R.drawable.ic_dropup
                        else
                            R.drawable.ic_dropdown,
                        0
                )
            }

            else -> get(position)?.let {
                holder.textView.text = it.caption
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(it.icon, 0, 0, 0)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater,
                                    parent: ViewGroup,
                                    viewType: Int): MenuItemHolder = when (viewType) {
        VIEW_HEADER -> MenuHeaderHolder(
                inflater.inflate(R.layout.header_drawer, parent, false)
        )

        VIEW_GROUP -> MenuGroupHolder(
                inflater.inflate(R.layout.item_menu_header, parent, false)
        )

        VIEW_SUBITEM -> MenuItemHolder(
                inflater.inflate(R.layout.item_menu_subitem, parent, false)
        )

        else -> MenuItemHolder(
                inflater.inflate(R.layout.item_menu_item, parent, false)
        )
    }

    /**
     * The extra row is the header; five items give six rows.
     */
    override fun getItemCount(): Int = dataset.size + 1

    /**
     * Position 0 and out-of-range positions give null; position 3 gives dataset[2].
     */
    operator fun get(position: Int): ListMenuItem? = when (position) {
        0 -> null
        else -> dataset.getOrNull(position - 1)
    }

    /**
     * The header and missing rows get -1, which equals RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int) = get(position)?.id?.toLong() ?: -1

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> VIEW_HEADER
        else -> when (get(position)?.state) {
            MenuItemState.EXPANDABLE, MenuItemState.EXPANDED -> VIEW_GROUP
            MenuItemState.SUBITEM -> VIEW_SUBITEM

            else -> VIEW_ITEM
        }
    }

    /**
     * This base class is open so the header and group holders share textView and click
     * registration.
     */
    open class MenuItemHolder(itemView: View) : ClickableAdapter.ViewHolder(itemView) {

        /**
         * Every inflated layout, including the header's, must contain a view with
         * android.R.id.text1.
         */
        val textView: TextView = itemView[android.R.id.text1]

        init {
            registerClickHandle(itemView)
        }

    }

    class MenuHeaderHolder(itemView: View) : MenuItemHolder(itemView) {

        val imageView: ImageView = itemView[R.id.imageView_avatar]
        val imageViewBackground: ImageView = itemView[R.id.imageView_profile_bg]

        init {
            // The base init has already run registerClickHandle on the whole row. Clearing the
            // row's listener here makes the avatar the header's registered click target.
            itemView.setOnClickListener(null)
            registerClickHandle(imageView)
        }

    }

    class MenuGroupHolder(itemView: View) : MenuItemHolder(itemView)

    companion object {
        /**
         * These values only need to be distinct from one another.
         */
        private const val VIEW_ITEM = 0
        private const val VIEW_GROUP = 1
        private const val VIEW_HEADER = 2
        private const val VIEW_SUBITEM = 3
    }

}

package net.dorteno.ui.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.dorteno.R
import net.dorteno.core.models.EventNotification
import net.dorteno.ui.common.ClickableAdapter
import net.dorteno.utils.NotificationInfo

/**
 * Adapter for [EventNotification] list
 * @param dataset Set of data
 */
class NotificationsAdapter(private val dataset : MutableList<EventNotification>) :
        ClickableAdapter<NotificationsAdapter.NotificationHolder>() {

    init {
        // Stable ids come from getItemId below.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        val notification = dataset[position]

        holder.textView.text = NotificationInfo.textFor(notification,
                holder.itemView.resources)
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                NotificationInfo.iconFor(notification), 0, 0, 0)
    }

    override fun getItemCount() = dataset.size

    override fun onCreateViewHolder(inflater: LayoutInflater,
                                    parent: ViewGroup,
                                    viewType: Int): NotificationHolder {
        return NotificationHolder(inflater.inflate(R.layout.item_notification, parent, false))
    }

    /**
     * The id depends only on the notification type, so a row keeps its id across update() calls as
     * long as its type stays the same.
     */
    override fun getItemId(position: Int) = dataset[position].type.hashCode().toLong()

    /**
     * Update data set
     * @param newdata New set of data
     */
    fun update(newdata: List<EventNotification>) {
        // Clearing and refilling keeps the list instance given to the constructor.
        // notifyDataSetChanged then rebinds every row, because no finer change set is computed.
        dataset.clear()
        dataset.addAll(newdata)
        notifyDataSetChanged()
    }

    /**
     * Get [EventNotification] item by its position.
     * @param position Position of item
     * @return [EventNotification] item
     */
    fun getItem(position: Int) = dataset[position]

    /**
     * Holder for [NotificationsAdapter]
     * @property textView TextView [TextView]
     */
    class NotificationHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * The holder throws a NullPointerException at creation if the layout lacks
         * android.R.id.text1.
         */
        val textView = itemView.findViewById<TextView>(android.R.id.text1)!!

        init { registerClickHandle(itemView) }
    }
}

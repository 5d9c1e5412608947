/*
 * RecyclerView adapter base that routes clicks from chosen views in each holder to one
 * adapter-level listener. The final onCreateViewHolder calls the subclass's inflater overload and
 * injects an internal listener into the new holder. The holder's proxy click listener forwards to
 * that internal listener, which casts the holder back to VH and calls itemClickListener if one is
 * set. Subclasses call registerClickHandle on each view that should report clicks.
 */
package net.dorteno.ui.common

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ClickableAdapter<VH : ClickableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

  /**
   * Read at click time, so replacing or clearing it also affects holders that already exist.
   */
  var itemClickListener: OnViewHolderClickListener<in VH>? = null

  private val internalItemClickListener = object : OnViewHolderClickListener<ViewHolder> {
    @Suppress("UNCHECKED_CAST")
    override fun onViewHolderClick(holder: ViewHolder) {
      // The cast holds because only holders built by this adapter receive this listener.
      itemClickListener?.onViewHolderClick(holder as VH)
    }
  }

  final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
    val inflater = LayoutInflater.from(parent.context)
    return onCreateViewHolder(inflater, parent, viewType).apply {
      this.itemClickListener = internalItemClickListener
    }
  }

  abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): VH

  open class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
    /**
     * Must be set before any click arrives; the adapter's onCreateViewHolder sets it.
     */
    internal lateinit var itemClickListener: OnViewHolderClickListener<in ViewHolder>

    fun registerClickHandle(view: View) {
      view.setOnClickListener(proxyClickListener)
    }

    private val proxyClickListener = object : View.OnClickListener {
      override fun onClick(v: View?) {
        itemClickListener.onViewHolderClick(this@ViewHolder)
      }
    }
  }
}

/*
 * Generic callback that receives the clicked RecyclerView view holder.
 */
package net.dorteno.ui.common

import android.support.v7.widget.RecyclerView

interface OnViewHolderClickListener<VH : RecyclerView.ViewHolder> {
  fun onViewHolderClick(holder: VH)
}

/*
 * Callback for a section click, identified by its view ID resource.
 */
package net.dorteno.ui.common

import android.support.annotation.IdRes

interface OnSectionClickListener {
  fun onSectionClick(@IdRes sectionId: Int)
}

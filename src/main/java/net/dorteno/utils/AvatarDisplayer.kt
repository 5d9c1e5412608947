package net.dorteno.utils

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer

/**
 * Shows avatars cropped to a circle.
 */
class AvatarDisplayer : CircleBitmapDisplayer()

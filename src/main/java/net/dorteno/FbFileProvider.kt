/*
 * Empty FileProvider subclass whose behaviour comes entirely from the support library.
 */
package net.dorteno

import android.support.v4.content.FileProvider

class FbFileProvider : FileProvider()

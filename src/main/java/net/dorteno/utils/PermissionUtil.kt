/*
 * Checks storage permissions for an activity and, when one is missing, starts the system request
 * so the activity later gets the answer under the matching request code. Both public checks go
 * through one private helper, so a false result means the request is pending, not that it was
 * denied.
 */
package net.dorteno.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtil {
    const val PERMISSION_REQUEST_READ_STORAGE = 9393
    const val PERMISSION_REQUEST_WRITE_STORAGE = 9394

    fun checkStorageReadPermission(activity: Activity): Boolean {
        return checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_READ_STORAGE)
    }

    fun checkStorageWritePermission(activity: Activity): Boolean {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_WRITE_STORAGE)
    }

    // Returns true if already granted; otherwise requests the permission and returns false
    private fun checkPermission(activity: Activity, permission: String, requestCode: Int): Boolean {
        // By short-circuit, requestPermissions runs only when the permission is not granted. The
        // let { false } turns its Unit result into false for the right side of the ||.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode).let { false }
    }
}

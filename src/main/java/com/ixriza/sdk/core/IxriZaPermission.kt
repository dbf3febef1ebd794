/*
 * Checks the external storage write permission for an activity, or requests it.
 */
package com.ixriza.sdk.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.ixriza.sdk.component.permission.OnPermissionResultListener

object IxriZaPermission {
    /**
     * Request code passed to requestPermissions, which ties the system's answer to this request.
     */
    private const val REQUEST_CODE_SD_CARD = 0x5d

    /** Answers at once when storage is granted, else asks the user for it and reports the denial. */
    @JvmStatic
    fun requestSDCardPermission(activity: Activity?, listener: OnPermissionResultListener?) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Without an activity nothing can be checked, so the permission is reported as denied.
        if (activity == null) {
            listener?.onDenied(listOf(permission))
            return
        }
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener?.onGranted()
        } else {
            activity.requestPermissions(arrayOf(permission), REQUEST_CODE_SD_CARD)
            listener?.onDenied(listOf(permission))
        }
    }
}

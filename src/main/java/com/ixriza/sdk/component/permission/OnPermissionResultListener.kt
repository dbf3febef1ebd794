/*
 * Result of a permission request: granted, or the list of denied permissions.
 */
package com.ixriza.sdk.component.permission

interface OnPermissionResultListener {
    fun onGranted()
    fun onDenied(deniedPermissions: List<String>)
}

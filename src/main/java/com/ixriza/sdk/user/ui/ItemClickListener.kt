/*
 * Callback for a tap on a list item, given its position and bound item.
 */
package com.ixriza.sdk.user.ui

interface ItemClickListener<T> {
    fun onItemClicked(position: Int, item: T)
}

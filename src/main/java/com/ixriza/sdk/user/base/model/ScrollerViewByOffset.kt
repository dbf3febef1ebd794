/*
 * A scroll request carrying its horizontal and vertical offsets, dx and dy.
 */
package com.ixriza.sdk.user.base.model

data class ScrollerViewByOffset(val dx: Int, val dy: Int)

/*
 * Item view lookups for list holders: each setter finds its view by id and does nothing when the
 * id is 0 or no view has it.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list item's views, looked up by id. */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getView(id: Int): View? = getView<View>(id)

    /**
     * JvmName keeps this generic overload from clashing on the JVM with the untyped getView, since
     * both take one int.
     */
    @JvmName("getTypedView")
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(id: Int): T? = if (id == 0) null else itemView.findViewById<View>(id) as? T

    fun setText(resId: Int, id: Int) {
        getView<TextView>(id)?.setText(resId)
    }

    fun setText(text: CharSequence?, id: Int) {
        getView<TextView>(id)?.text = text
    }

    fun setImageSrc(resId: Int, id: Int) {
        getView<ImageView>(id)?.setImageResource(resId)
    }

    fun setImageSize(size: Int, id: Int) {
        getView<ImageView>(id)?.layoutParams?.let {
            it.width = size
            it.height = size
        }
    }
}

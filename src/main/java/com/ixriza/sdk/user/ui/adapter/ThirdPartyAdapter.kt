/*
 * Binds a fixed list of LoginTypeInfo entries to RecyclerView rows, each showing the platform
 * icon, a text label and a trailing spacer view. Three constructor flags shape every row:
 * useHorizontalLayout picks the item layout and sizing, isLaunch picks the launch or normal icon,
 * size, color and background resources, and actionType picks the label and behaviour (1 login, 2
 * bind, anything else register). In bind mode the enabled state and text come from the current
 * accountInfo, which setAccountInfo can swap at runtime. Row clicks are forwarded to the optional
 * clickListener with the row position and entry.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.getWidgetId
import com.ixriza.sdk.user.ui.BaseViewHolder
import com.ixriza.sdk.user.ui.ItemClickListener

/**
 * actionType defaults to 2, the bind mode that reads accountInfo; when clickListener is null, row
 * clicks do nothing.
 */
internal open class ThirdPartyAdapter(
    private val context: Context,
    private var accountInfo: AccountInfo?,
    private val thirdParties: List<LoginTypeInfo>,
    private val useHorizontalLayout: Boolean,
    private val actionType: Int = 2,
    private val isLaunch: Boolean = false,
    private val clickListener: ItemClickListener<LoginTypeInfo>? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Only the account is replaceable; notifyDataSetChanged rebinds every row so each one
     * recomputes its bound state against the new account, including null.
     */
    fun setAccountInfo(accountInfo: AccountInfo?) {
        this.accountInfo = accountInfo
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(
            if (useHorizontalLayout)
                R.layout.uc_main_third_party_horizontal_item
            else
                R.layout.uc_main_third_party_vertical_item,
            parent,
            false
        )
        // viewType is ignored, so every row uses the same inflated layout.
        return object : BaseViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Hides the spacer on the last row so no gap trails the final item; with 3 entries,
        // position 2 hides it while 0 and 1 show it. Both branches are set because recycled
        // holders keep their earlier visibility.
        if (position == itemCount - 1) {
            holder.getView(R.id.stub)?.visibility = View.GONE
        } else {
            holder.getView(R.id.stub)?.visibility = View.VISIBLE
        }
        val thirdParty = thirdParties[position]
        holder.setImageSrc(thirdParty.iconRes, R.id.ivIcon)
        if (useHorizontalLayout) {
            val view = holder.getView(R.id.stub)
            // params may be null, in which case the width writes below are skipped; otherwise the
            // spacer width is written into its existing LayoutParams object.
            val params = view?.layoutParams

            // Launch rows get the dialog icon size and the small interval, and other rows get the
            // big icon size and the normal interval.
            if (isLaunch) {
                holder.setImageSize(
                    context.resources.getDimension(R.dimen.uc_login_dialog_third_list_icon_size).toInt(),
                    R.id.ivIcon
                )
                params?.width =
                    context.resources.getDimension(R.dimen.uc_third_list_icon_horizontal_small_interval).toInt()
            } else {
                holder.setImageSize(
                    context.resources.getDimension(R.dimen.uc_third_list_big_icon_size).toInt(),
                    R.id.ivIcon
                )
                params?.width =
                    context.resources.getDimension(R.dimen.uc_third_list_icon_horizontal_interval).toInt()
            }
        } else {
            // The vertical layout styles the text widget, looked up by name through getWidgetId,
            // and the row background from the entry's launch or normal resources.
            if (isLaunch) {
                holder.getView<TextView?>(context.getWidgetId(StringFog.decrypt(""))).let {
                    it?.setTextColor(context.resources.getColorStateList(thirdParty.launchNormalTextColor))
                }
                holder.itemView.setBackgroundResource(thirdParty.launchNormalBackground)
            } else {
                holder.getView<TextView?>(context.getWidgetId(StringFog.decrypt(""))).let {
                    it?.setTextColor(context.resources.getColorStateList(thirdParty.normalTextColor))
                }
                holder.itemView.setBackgroundResource(thirdParty.normalBackground)
            }
        }
        when (actionType) {
            1 -> {
                holder.setText(thirdParty.loginTextRes, context.getWidgetId(StringFog.decrypt("")))
                // In the vertical layout, login and bind modes replace the icon set at the start
                // of the method with the unbind icon variant.
                if (!useHorizontalLayout) {
                    if (isLaunch) {
                        holder.setImageSrc(thirdParty.launchUnBindIconRes, R.id.ivIcon)
                    } else {
                        holder.setImageSrc(thirdParty.unBindIconRes, R.id.ivIcon)
                    }
                }
            }
            2 -> {
                // bound is false whenever no account is set, so with a null account every row
                // stays enabled and offers binding.
                val bound = accountInfo != null && accountInfo!!.hasBoundTo(thirdParty.platform)
                if (!useHorizontalLayout) {
                    if (isLaunch) {
                        holder.setImageSrc(thirdParty.launchUnBindIconRes, R.id.ivIcon)
                    } else {
                        holder.setImageSrc(thirdParty.unBindIconRes, R.id.ivIcon)
                    }
                }
                // A bound row is disabled and its label becomes the bound text with the account's
                // third-party name substituted by StringUtil.documentReplace; an unbound row stays
                // enabled and shows the bind text.
                holder.itemView.isEnabled = !bound
                if (holder.itemView.isEnabled) {
                    holder.getView<TextView?>(context.getWidgetId(StringFog.decrypt("")))?.isEnabled = true
                    holder.setText(thirdParty.bindTextRes, context.getWidgetId(StringFog.decrypt("")))
                } else {
                    holder.getView<TextView?>(context.getWidgetId(StringFog.decrypt("")))?.isEnabled = false
                    holder.setText(
                        StringUtil.documentReplace(
                            getStringById(context, R.string.sdk_uc_bound_btn_text),
                            accountInfo?.getThirdPartyName(thirdParty.platform)
                        ), context.getWidgetId(StringFog.decrypt("")))
                }
            }
            else -> {
                holder.setText(thirdParty.registerTextRes, context.getWidgetId(StringFog.decrypt("")))
            }
        }
        // The listener captures the position and entry from this bind, so they stay in step only
        // as long as the row is rebound after list changes.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClicked(position, thirdParty)
        }
    }

    override fun getItemCount(): Int {
        return thirdParties.size
    }
}

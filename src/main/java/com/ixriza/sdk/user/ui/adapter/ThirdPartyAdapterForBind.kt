/*
 * Reuses all of ThirdPartyAdapter's binding but inflates the grid vertical item layout for every
 * row, with isLaunch fixed to false. onBindViewHolder still branches on useHorizontalLayout, so
 * that flag controls sizing and styling even though the layout here is always the grid item.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.ui.BaseViewHolder
import com.ixriza.sdk.user.ui.ItemClickListener

internal class ThirdPartyAdapterForBind(
    private val context: Context,
    accountInfo: AccountInfo?,
    thirdParties: List<LoginTypeInfo>,
    useHorizontalLayout: Boolean,
    actionType: Int = 2,
    clickListener: ItemClickListener<LoginTypeInfo>? = null
) : ThirdPartyAdapter(context, accountInfo, thirdParties, useHorizontalLayout, actionType, false, clickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.uc_main_third_party_grid_vertical_item,
            parent,
            false
        )
        // viewType is ignored, so every row shares this grid layout.
        return object : BaseViewHolder(view) {}
    }
}

/*
 * Adapts a Play Billing purchase, which may be null, to the BasePurchaseWrapper contract. Each
 * getter reads the purchase first and falls back to the attached payInfo when the purchase is null
 * or lacks the value. The batch convert attaches to each purchase the pay info cached under its
 * game order number. It sets the product type from that pay info, or from the caller's request
 * type when nothing usable is cached. The single-argument convert and empty build wrappers with no
 * purchase that carry only pay info.
 */
package com.ixriza.sdk.billing.internal

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.ixriza.sdk.billing.internal.repository.BillingRepository
import com.ixriza.sdk.billing.model.PayInfo
import com.ixriza.sdk.core.util.GsonUtil

class GooglePurchaseWrapper(purchase: Purchase?) :
    BasePurchaseWrapper<Purchase?>(
        purchase
    ) {

    override fun getPayChannel(): Int {
        return 2
    }

    override fun getGameOrderSn(): String {
        var orderSn = purchase?.accountIdentifiers?.obfuscatedProfileId ?: ""
        if (TextUtils.isEmpty(orderSn)) {
            orderSn = payInfo.gameOrderSn ?: ""
        }
        return orderSn
    }

    override fun getOrderId(): String {
        return purchase?.orderId ?: ""
    }

    override fun getProductId(): String {
        if (null != purchase) {
            // Only the first sku is reported; a null purchase or a null or empty sku list falls
            // back to payInfo.productId.
            val skus = purchase!!.skus
            if (!skus.isNullOrEmpty()) {
                return skus[0]
            }
        }
        return payInfo.productId
    }

    override fun getProductIds(): List<String> {
        if (purchase != null) {
            val productIds = purchase!!.skus
            // Unlike getProductId, a non-null but empty sku list is returned as is rather than
            // falling back.
            if (productIds != null) {
                return productIds
            }
        }
        return super.getProductIds()
    }

    override fun getReceiptData(): String {
        return purchase?.originalJson ?: ""
    }

    override fun getSignature(): String {
        return purchase?.signature ?: ""
    }

    override fun isRewardOrder(): Boolean {
        if (null != purchase) {
            // A purchase with an empty order id counts as a reward order; a wrapper without a
            // purchase never does.
            if (TextUtils.isEmpty(purchase!!.orderId)) {
                return true
            }
        }
        return false
    }

    override fun shouldCache(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun convert(payInfo: PayInfo?): BasePurchaseWrapper<Purchase?> {
            val purchaseWrapper = GooglePurchaseWrapper(null)
            purchaseWrapper.payInfo = payInfo
            return purchaseWrapper
        }

        @JvmStatic
        fun empty(): GooglePurchaseWrapper {
            return EMPTY
        }

        @JvmStatic
        fun convert(billingRepository: BillingRepository, purchases: List<Purchase>?, reqType: Int): List<BasePurchaseWrapper<Purchase?>> {
            if (null != purchases) {
                val googleWrapperList: MutableList<BasePurchaseWrapper<Purchase?>> = ArrayList(purchases.size)
                for (purchase in purchases) {
                    val googleWrapper = GooglePurchaseWrapper(purchase)
                    // The pay info cached under this purchase's game order number is parsed back
                    // into a PayInfo and attached.
                    val payInfoJson = billingRepository.querySync(googleWrapper.gameOrderSn)
                    val payInfo = GsonUtil.fromJsonStr(payInfoJson, PayInfo::class.java)
                    googleWrapper.payInfo = payInfo
                    // Both a failed parse and a value equal to PayInfo.empty() count as "not
                    // cached".
                    if (null == payInfo || payInfo == PayInfo.empty()) {
                        // cache 中找不到时，使用传入参数
                        googleWrapper.setProductType(reqType)
                    } else {
                        googleWrapper.setProductType(payInfo.productType)
                    }
                    googleWrapperList.add(googleWrapper)
                }
                return googleWrapperList
            }
            return emptyList()
        }

            /**
             * Lazily built once and shared: empty() returns this same object on every call, so
             * changes to it are seen by all callers. Its pay channel 2 matches getPayChannel.
             */
            private val EMPTY by lazy {
        val empty = GooglePurchaseWrapper(null)
        val payInfo = PayInfo.empty()
        payInfo.setPayChannel(2)
        empty.payInfo = payInfo
        empty
    }
    }

}

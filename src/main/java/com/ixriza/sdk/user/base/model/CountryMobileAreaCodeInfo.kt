package com.ixriza.sdk.user.base.model

/** A country of the mobile area-code list: its region, dialing code, name and number rule. */
data class CountryMobileAreaCodeInfo(
    var regionCode: String = "",
    var areaCode: String = "",
    var name: String = "",
    var regex: String? = null
)

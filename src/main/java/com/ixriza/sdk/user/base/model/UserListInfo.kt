package com.ixriza.sdk.user.base.model

/** An account that signed in on this device, as the login pages list it. */
data class UserListInfo(
    var userid: String? = null,
    var name: String? = null,
    var mobile: String? = null,
    var encryptMobile: String? = null,
    var regionCode: String? = null,
    var areaCode: String? = null,
    var identifyType: String? = null
)

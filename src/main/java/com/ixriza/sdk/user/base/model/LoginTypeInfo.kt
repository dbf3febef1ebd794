package com.ixriza.sdk.user.base.model

/** A third-party login the game integrates, with the texts, icons and colours of its buttons. */
data class LoginTypeInfo(
    val platform: String,
    val iconRes: Int,
    val unBindIconRes: Int,
    val launchUnBindIconRes: Int,
    val normalTextColor: Int,
    val launchNormalTextColor: Int,
    val normalBackground: Int,
    val launchNormalBackground: Int,
    val loginTextRes: Int,
    val bindTextRes: Int,
    val registerTextRes: Int
)

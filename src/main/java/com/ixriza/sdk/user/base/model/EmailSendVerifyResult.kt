package com.ixriza.sdk.user.base.model

data class EmailSendVerifyResult(val result: Boolean, val errorMsg: String? = null)

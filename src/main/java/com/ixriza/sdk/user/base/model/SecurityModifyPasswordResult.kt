package com.ixriza.sdk.user.base.model

data class SecurityModifyPasswordResult(val inProcess: Boolean = false, val success: Boolean = false, val isComplete: Boolean = false)

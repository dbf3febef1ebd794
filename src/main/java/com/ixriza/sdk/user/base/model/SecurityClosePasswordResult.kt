package com.ixriza.sdk.user.base.model

data class SecurityClosePasswordResult(val inProcess: Boolean = false, val success: Boolean = false, val isComplete: Boolean = false)

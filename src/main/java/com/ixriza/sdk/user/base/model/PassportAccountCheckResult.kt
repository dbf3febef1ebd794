package com.ixriza.sdk.user.base.model

/** Whether a passport (email or mobile) account exists, is valid and is verified. */
class PassportAccountCheckResult {
    var passportcreated: Boolean = false
    var projectExisted: Boolean = false
    var isValidFlag: Boolean = false
    var isVerifiedFlag: Boolean = false
    var bindflag: Boolean = false
    val isPassportCreated: Boolean get() = passportcreated
}

/*
 * The bind-check answer, with is-getters for the passport-created and valid flags.
 */
package com.ixriza.sdk.user.base.model

data class IdentifyIdBindCheckResult(
    val passportcreated: Boolean = false,
    val projectExisted: Boolean = false,
    var validflag: Boolean = false,
    val bindflag: Boolean = false
) {
    val isPassportCreated: Boolean get() = passportcreated
    val isValidFlag: Boolean get() = validflag
}

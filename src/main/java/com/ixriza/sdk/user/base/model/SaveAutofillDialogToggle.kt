/*
 * Carries one flag, isCommit, for the autofill save dialog toggle.
 */
package com.ixriza.sdk.user.base.model

data class SaveAutofillDialogToggle(val isCommit: Boolean)

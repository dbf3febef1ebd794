package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel

/** Whether the login pages show the privacy terms to accept, and whether the player accepted them. */
class PrivacyAgreementViewModel : ViewModel() {
    var isPrivacyTermsLayoutVisible = false
    var isAccepted = false
}

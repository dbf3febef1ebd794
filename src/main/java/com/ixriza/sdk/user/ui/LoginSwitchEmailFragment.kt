/*
 * Hosts the email login screen: it reads launch arguments, fills in the email input and swaps a
 * child fragment into subContainer according to a page number. Page changes come from the first
 * changePage call in setup and from the activity-scoped EmailViewModel's LiveData, so other
 * fragments sharing that view model can switch pages. Each change builds a new argument bundle
 * from this fragment's flags plus the option's user, check result and password, resets the email
 * input, then replaces the child. A second LiveData shows or cancels the save-autofill dialog.
 * setup must run after the view exists, since it calls requireView().
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.viewmodels.EmailViewModel

open class LoginSwitchEmailFragment : BaseFragment() {

    // Shared with the hosting activity's view model store
    private val emailViewModel by viewModels<EmailViewModel>({ requireActivity() })

    protected val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    private var currFragment: Fragment? = null

    /**
     * Falls back to false when arguments or the key are missing, and is passed unchanged into
     * every child bundle.
     */
    private val canChange by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    private val firstFragment by lazy {
        // Defaults to 3, which changePage maps to its first replaceSubFragment branch.
        arguments?.getInt(StringFog.decrypt(""), 3) ?: 3
    }

    private val inputEmail by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    /**
     * An empty id makes setup fill the email from inputEmail instead of looking up a stored user.
     */
    private val selectedUserId by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    /**
     * getBoolean without a default yields false for an absent key; the value only reaches the
     * first page, wrapped as isValidFlag of a PassportAccountCheckResult.
     */
    private val needVerify by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    protected val isLaunchLogin by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    private val autofillPassword by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    override fun layoutId() = R.layout.uc_login_switch_email

    override fun onAnimationEnd(animation: Animation?) {}

    override fun setup() {
        // Any page change posted to the shared view model, from this fragment or another, ends in
        // changePage.
        emailViewModel.loginSwitchEmailPageChangeLiveData.observe(this) {
            changePage(it)
        }

        emailViewModel.saveAutofillDialogToggleLiveData.observe(this, autofillDialogToggleObserve)

        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.toggleExpand(true)

        var user: UserListInfo? = null
        // If no stored user matches the id, user stays null, setEmail receives null and the first
        // page gets no selected user.
        if (selectedUserId.isNotEmpty()) {
            user = requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)
                ?.findUserInfoById(selectedUserId)
            requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmail(user?.name)
        } else {
            if (inputEmail.isNotEmpty()) {
                requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmail(inputEmail)
            }
        }

        // Example: with no page argument and needVerify true, this opens page 3 with a check
        // result whose isValidFlag is true.
        changePage(
            LoginSwitchPageChangeOptions(
                page = firstFragment,
                checkResult = PassportAccountCheckResult().apply { isValidFlag = needVerify },
                selectedUser = user,
                password = autofillPassword
            )
        )
    }

    /**
     * Property initializers run at construction, so this observer already exists when setup
     * registers it.
     */
    private val autofillDialogToggleObserve = Observer<SaveAutofillDialogToggle> {
        if (it.isCommit) {
            showSaveAutofillDialog()
        } else {
            cancelSaveAutofillDialog()
        }
    }

    internal fun getEmailInputView(): EmailInputView? {
        return requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)
    }

    internal fun getPasswordInputView(): EmailPasswordView? {
        return requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.etAutofillPassword)
    }

    /**
     * Acts only when the current child is a BaseLoginSwitchFragment; before the first page or for
     * other child types it does nothing.
     */
    internal fun delayComputeScrollY() {
        val curFragment = currFragment
        if (curFragment is BaseLoginSwitchFragment) {
            curFragment.delayComputeScrollY()
        }
    }

    private fun changePage(option: LoginSwitchPageChangeOptions) {
        val page = option.page
        val checkResult = option.checkResult
        val selectedUser = option.selectedUser

        // User id, valid flag and password are put only when present, so the child sees those keys
        // as absent otherwise.
        val bundle = Bundle().apply {
            putBoolean(StringFog.decrypt(""), canChange)
            putBoolean(StringFog.decrypt(""), isLaunchLogin)
            selectedUser?.let {
                putString(StringFog.decrypt(""), it.userid)
            }
            checkResult?.let {
                putBoolean(StringFog.decrypt(""), it.isValidFlag)
            }
            if (!option.password.isNullOrEmpty()) {
                putString(StringFog.decrypt(""), option.password)
            }
        }
        // On every page change the email input is reset and its IME is told not to use the
        // full-screen extract editor, before the child is replaced.
        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.reSet()
        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.let {
            it.editText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        }
        // Page values other than 3, 4 and 5 replace nothing and leave currFragment pointing at the
        // previous child.
        when (page) {
            3 -> {
                currFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.subContainer, bundle)
            }
            4 -> {
                currFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.subContainer, bundle)
            }
            5 -> {
                currFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.subContainer, bundle)
            }
        }
    }
}

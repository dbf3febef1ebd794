/*
 * Hosts an email sub-page and a mobile sub-page in one container and shows one at a time. setup
 * adds both children under decrypted tags, gives them the same arguments bundle, and opens the
 * page picked by firstFragment. Page switches come from
 * emailViewModel.emailMobilePageChangeLiveData and scroll requests from scrollerViewLiveData; both
 * go through changePage and scrollInnerView. Keyboard changes and animation ends are handed on to
 * the child subclass.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.Gravity
import android.view.animation.Animation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag

class BindStepOneFragment: BaseEmailFragment() {
    private var mobileFragment : Fragment? = null
    private var emailFragment : Fragment? = null
    // 1 = email page, 2 = mobile page
    private val firstFragment: Int by lazy {
        // An explicit argument wins; without it the email page is used when email is integrated,
        // else the mobile page. With no argument and no email integration this resolves to 2.
        arguments?.takeIf { it.containsKey(StringFog.decrypt("")) }?.let { it.getInt(StringFog.decrypt(""), 1) } ?: if(LoginTypeMananger.hasEmailIntegrated()) 1 else 2
    }
    private val canChange : Boolean by lazy {
        // True only when both login types are integrated and the account has neither an email nor
        // a mobile bound; a null accountInfo counts as neither bound.
        LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated() && (accountInfo?.hasBoundEmail() != true && accountInfo?.hasBoundMobile() != true)
    }
    override fun layoutId(): Int {
        return R.layout.uc_bind_step_one_container
    }

    override fun setup() {
        super.setup()
        hideTitle()
        requireView().findViewById<TextView>(R.id.tvContentTitle)?.text = getStringById(R.string.sdk_bind_account_for_email_title)
        if(isRtl) {
            requireView().findViewById<TextView>(R.id.tvContentTitle)?.gravity = Gravity.RIGHT
        }
        emailViewModel.emailMobilePageChangeLiveData.observe(this, Observer { type ->
            changePage(type)
        })
        emailViewModel.scrollerViewLiveData.observe(this, Observer {
            scrollInnerView(it)
        })
        // One bundle instance is set as the arguments of both children, so each sees the same
        // canChange flag.
        val bundle = Bundle()
        bundle.putBoolean(StringFog.decrypt(""), canChange)
        emailFragment = RouteUtil.findOrCreateSubFragmentByTag(this, StringFog.decrypt(""))
        emailFragment?.arguments = bundle
        mobileFragment = RouteUtil.findOrCreateSubFragmentByTag(this, StringFog.decrypt(""))
        mobileFragment?.arguments = bundle

        // commitNow adds the children at once, so the tag-based show/hide in changePage finds
        // them.
        childFragmentManager.beginTransaction().run {
            if(emailFragment?.isAdded == false) add(R.id.subContainer, emailFragment!!, StringFog.decrypt(""))
            if(mobileFragment?.isAdded == false) add(R.id.subContainer, mobileFragment!!, StringFog.decrypt(""))
            commitNow()
        }
        changePage(firstFragment, true)
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Chooses the child from the starting page, not from whichever page is visible now.
        if (firstFragment == 1) {
            (emailFragment as? BaseFragment)?.onAnimationEnd(animation)
        } else {
            (mobileFragment as? BaseFragment)?.onAnimationEnd(animation)
        }
    }

    override fun keyboardVisibleChanged(visible: Boolean) {
        if(mRootView == null) return
        if(visible) {
            // The hidden state of the email child decides which child recomputes its scroll
            // offset.
            if(emailFragment?.isHidden == true) {
                (mobileFragment as? BindMobileStepOneFragment)?.delayComputeScrollY()
            } else {
                (emailFragment as? BindEmailStepOneFragment)?.delayComputeScrollY()
            }
        } else {
            hideNavigation()
            clearEditTextFocus()
            // When the keyboard closes, the inner view is scrolled with a zero offset.
            scrollInnerView(ScrollerViewByOffset(0, 0))
        }
    }

    private fun changePage(flag: Int, isFirst: Boolean = false) {
        if (isLandscape()) {
            closeInput()
            hideTitle()
        }
        when(flag) {
            1 -> {
                showSubFragmentAndHideOthersByTag(StringFog.decrypt(""), StringFog.decrypt(""))
                // After a switch (when switching is allowed), reportPagePV is first called with
                // false and then, for the page now shown, with true. The initial display makes
                // only the true call.
                if(canChange && !isFirst) {
                    reportViewModel.reportPagePV(false, StringFog.decrypt(""))
                }
                reportViewModel.reportPagePV(true, StringFog.decrypt(""))
            }
            2 -> {
                showSubFragmentAndHideOthersByTag(StringFog.decrypt(""), StringFog.decrypt(""))
                if(canChange && !isFirst) {
                    reportViewModel.reportPagePV(false, StringFog.decrypt(""))
                }
                reportViewModel.reportPagePV(true, StringFog.decrypt(""))
            }
        }
    }

    private fun scrollInnerView(distances: ScrollerViewByOffset) {
        if (finished) return
        stubView?.also { stubView ->
            val scrollY = stubView.scrollY
            var dy = distances.dy
            // A nonzero dy is added to the current scroll. With scrollY 40 and dy 30 the target is
            // 70. With scrollY 0 and dy -50 the target is clamped to 0.
            if (dy != 0 && scrollY > 0) {
                dy += scrollY
            }
            if (dy < 0) dy = 0
            // The content title is refreshed in the callback passed to startScrollByY.
            ScrollerViewHelper.startScrollByY(stubView, dy) {
                updateTvContentTitle()
            }
        }
    }
}

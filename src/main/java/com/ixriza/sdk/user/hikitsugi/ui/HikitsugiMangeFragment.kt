/*
 * Management screen whose visible buttons depend on an integer scene taken from the fragment
 * arguments. In scenes 1 and 2 the set-password button is hidden, and scene 2 also hides back and
 * ignores back presses. Any other value hides the register button instead. The register and
 * inherit buttons open routes through RouteUtil. The set-password button asks the shared view
 * model to fetch a code and opens a route only after fetchCodeLiveData reports Success.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import android.view.View
import android.view.animation.Animation
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.hikitsugi.R
import com.ixriza.sdk.user.hikitsugi.StringFog

internal class HikitsugiMangeFragment : BaseHikitsugiFragment() {

    /**
     * The value is read once, on first use. Null arguments give -1, and a Bundle without the key
     * gives 0 from getInt. Both values fall into the else branch of setup.
     */
    private val openScene by lazy {
        arguments?.getInt(StringFog.decrypt("")) ?: -1
    }

    override fun layoutId() = R.layout.uc_hikitsugi_manager_fragment

    override fun setup() {
        super.setup()
        hideRightButton()
        hideTitle()
        when (openScene) {
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnSetPwd).visibility = View.GONE
            }
            2 -> {
                requireView().findViewById<SendButton>(R.id.btnSetPwd).visibility = View.GONE
                hideBack()
            }
            else -> {
                requireView().findViewById<SendButton>(R.id.btnReg).visibility = View.GONE
            }
        }

        requireView().findViewById<SendButton>(R.id.btnReg).setOnClickListener {
            activity?.let {
                RouteUtil.open(it, StringFog.decrypt(""))
            }
        }

        requireView().findViewById<SendButton>(R.id.btnSetPwd).setOnClickListener {
            hikitsugiViewModel.fetchCode()
        }

        requireView().findViewById<SendButton>(R.id.btnInherit).setOnClickListener {
            activity?.let {
                RouteUtil.open(it, StringFog.decrypt(""))
            }
        }

        initFetchCodeLiveData()
    }

    override fun handleBackPressed() {
        // Back navigation is blocked when opened in scene 2
        if (openScene == 2) return
        super.handleBackPressed()
    }

    /**
     * Enter and exit use a vertical transition animation that FragmentAnimationUtil builds from
     * this fragment's tag.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createVerticalTransitAnimation(
            requireActivity(),
            this.tag,
            transit, enter, nextAnim
        )
    }

    private fun initFetchCodeLiveData() {
        // The observer is bound to the fragment's lifecycle. btnSetPwd shows a loading state from
        // Begin until either Success or Error stops it.
        hikitsugiViewModel.fetchCodeLiveData.observe(this) {
            when (it) {
                is ViewResult.Begin -> {
                    requireView().findViewById<SendButton>(R.id.btnSetPwd).start()
                }
                is ViewResult.Success -> {
                    requireView().findViewById<SendButton>(R.id.btnSetPwd).stop()
                    activity?.run {
                        RouteUtil.open(this, StringFog.decrypt(""))
                    }
                }
                is ViewResult.Error -> {
                    requireView().findViewById<SendButton>(R.id.btnSetPwd).stop()
                    // Unlike the login screen, this toast is shown without first checking whether
                    // errorMsg is empty.
                    ToastUtil.showToastLong(context, it.errorMsg)
                }
            }
        }
    }

}

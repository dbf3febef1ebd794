/*
 * Shows a tip dialog as a Fragment added on top of the activity's content view, with an optional
 * title, a message and up to two buttons. Callers set text (as strings or resource ids) and
 * listeners through the setters before handing the instance to show. onViewCreated then turns
 * resource ids into strings, picks a horizontal or vertical button layout by measuring the labels
 * against the computed dialog width, and centers a message that fits on one line. Taps on the
 * dimmed root, the close icon, either button or back all go through closeDialog before calling the
 * matching listener. onResume re-arms a one-shot back guard and registers the back callback again.
 */
package com.ixriza.sdk.user.ui

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.InterceptKeyEventLinearLayout
import java.util.concurrent.atomic.AtomicBoolean

class UCCommonTipDialog : Fragment() {
    private var titleTxt: String? = null
    private var message: String? = null
    private var positiveBtnText: String? = null
    private var negativeBtnText: String? = null
    /**
     * These resource-id variants override their string counterparts. When an id is non-null,
     * initDatas replaces the matching string field with the resolved text, whatever order the
     * setters were called in.
     */
    private var titleTxtResId: Int? = null
    private var messageResId: Int? = null
    private var positiveBtnTextResId: Int? = null
    private var negativeBtnTextResId: Int? = null
    /**
     * Only controls whether the title is visible. titleTxt is still assigned to tvTitle when the
     * title is hidden.
     */
    private var showTitle = false
    private var onPositiveButtonClickListener: OnPositiveButtonClickListener? = null
    private var onNegativeButtonClickListener: OnNegativeButtonClickListener? = null
    private var onCloseButtonClickListener: OnCloseButtonClickListener? = null
    /**
     * One-shot guard shared by the system back callback and the root layout's key-back listener,
     * so a back press reaching both closes the dialog once. onResume resets it to false.
     */
    private val atomicHandleCallback = AtomicBoolean(false)
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Tag of the fragment that closeDialog asks showPreviousFromBackStack to reveal. It is read
     * from the arguments on first use.
     */
    private val showPreviousFragmentTag by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Re-applies the current game language from IxriZaCore before inflating.
        // onConfigurationChanged does the same.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        return inflater.inflate(R.layout.uc_common_tip_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Consumes every touch on the content card by returning true, so taps inside the card
        // never fall through to llRoot's click listener and never dismiss the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.llSubContent)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                v.performClick()
                return true
            }
        })

        // Tapping the dimmed area outside the card dismisses the dialog and notifies the close
        // listener with a null view.
        requireView().findViewById<InterceptKeyEventLinearLayout>(R.id.llRoot)?.setOnClickListener {
            closeDialog()
            onCloseButtonClickListener?.onClick(null)
        }

        // initDatas measures against getDialogWidth, and resetDimension then sizes the card to
        // that same width, so the measurement matches the card's real width.
        initDatas()
        resetDimension()
    }

    private fun initDatas() {
        // Resolve ids first so the emptiness checks below see the final text.
        titleTxtResId?.run {
            titleTxt = getStringById(this)
        }

        messageResId?.run {
            message = getStringById(this)
        }

        positiveBtnTextResId?.run {
            positiveBtnText = getStringById(this)
        }

        negativeBtnTextResId?.run {
            negativeBtnText = getStringById(this)
        }

        // Computed once and shared by the button-fit check and the message-centering check.
        val dialogWidth = getDialogWidth()
        requireView().findViewById<TextView>(R.id.tvTitle)?.text = titleTxt
        requireView().findViewById<TextView>(R.id.tvTitle)?.visibility = if (showTitle) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvContent)?.text = message

        // BREAK_STRATEGY_SIMPLE is only available from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<TextView>(R.id.tvContent)?.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }

        requireView().findViewById<ImageView>(R.id.ivDialogClose)?.setOnClickListener {
            closeDialog()
            onCloseButtonClickListener?.onClick(it)
        }

        // 判断应该使用的按钮布局
        if (!TextUtils.isEmpty(positiveBtnText) && !TextUtils.isEmpty(negativeBtnText)) {
            // With both labels present, the buttons stack vertically when either label is wider
            // than half the row, otherwise they sit side by side. With one label or none, the
            // vertical layout is always used and the divider tvDriver is hidden.
            if (isTextLengthOverflow(dialogWidth)) {
                // 设置垂直排列的按钮布局
                requireView().findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.uc_common_tip_dialog_vertical_buttons)
            } else {
                // 设置水平排列的按钮布局
                requireView().findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.uc_common_tip_dialog_horizontal_buttons)
            }
            // 触发ViewStub的inflate
            requireView().findViewById<ViewStub>(R.id.viewStub)?.inflate()
        } else {
            // 设置垂直排列的按钮布局
            requireView().findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.uc_common_tip_dialog_vertical_buttons)
            // 触发ViewStub的inflate
            requireView().findViewById<ViewStub>(R.id.viewStub)?.inflate()
            // 隐藏分割线
            requireView().findViewById<TextView>(R.id.tvDriver)?.visibility = View.GONE
        }

        // btnConfirm and btnCancel live in the layout the stub just inflated, so these lookups
        // must come after inflate(). An empty label hides its button rather than showing it blank.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            requireView().findViewById<Button>(R.id.btnConfirm)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnConfirm)?.text = positiveBtnText
            // Dismisses first, then notifies the listener with the clicked button as the view.
            requireView().findViewById<Button>(R.id.btnConfirm)?.setOnClickListener {
                closeDialog()
                onPositiveButtonClickListener?.onClick(it)
            }
        } else {
            requireView().findViewById<Button>(R.id.btnConfirm)?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(negativeBtnText)) {
            requireView().findViewById<Button>(R.id.btnCancel)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnCancel)?.text = negativeBtnText
            requireView().findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
                closeDialog()
                onNegativeButtonClickListener?.onClick(it)
            }
        } else {
            requireView().findViewById<Button>(R.id.btnCancel)?.visibility = View.GONE
        }

        // Runs last so its gravity setting applies to the tvContent text set above.
        handleContentGravity(dialogWidth)
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the back guard each time the fragment resumes, so back works again after the
        // dialog returns to the foreground.
        atomicHandleCallback.set(false)
        interceptBackEvent()
        hideNavigation()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Re-applies the game language before the base class processes the new configuration.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        super.onConfigurationChanged(newConfig)
    }

    fun interceptBackEvent() {
        // one callback at a time: each resume replaces the one before
        backPressedCallback?.remove()
        // Enabled from the start and bound to viewLifecycleOwner, so the dispatcher drops it when
        // the view is destroyed. The remove() above covers repeated resumes on the same view.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }.also { requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }

        (requireView().findViewById<View>(R.id.llRoot) as? InterceptKeyEventLinearLayout)
            ?.setOnKeyBackListener(object : InterceptKeyEventLinearLayout.OnKeyBackListener {
                // Back key events seen by the root layout go to the same guarded handler as the
                // dispatcher callback.
                override fun onKeyBack() {
                    handleBackPressed()
                }
            })
    }

    private fun handleBackPressed() {
        // compareAndSet lets only the first back event through. Later ones return early until
        // onResume sets the flag back to false.
        if (!atomicHandleCallback.compareAndSet(false, true)) {
            return
        }
        closeDialog()
        onCloseButtonClickListener?.onClick(null)
    }

    private fun resetDimension() {
        // The card wraps its content in height and takes its width from getDialogWidth, the width
        // the measurements use.
        requireView().findViewById<ConstraintLayout>(R.id.llSubContent)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requireView().findViewById<ConstraintLayout>(R.id.llSubContent)?.layoutParams?.width = getDialogWidth()
    }

    /**
     * 弹窗宽度：横屏为屏幕宽度的41%，竖屏为81%
     */
    private fun getDialogWidth(): Int {
        // Truncates toward zero. For example, a 1080 px portrait screen gives 1080 × 0.81 = 874.8,
        // so 874, and a 2340 px landscape screen gives 959.4, so 959.
        return (getScreenWidth(requireActivity()) * (if (isLandscape()) 41.0 / 100 else 81.0 / 100)).toInt()
    }

    /**
     * 判断按钮文字长度是否溢出
     */
    private fun isTextLengthOverflow(dialogWidth: Int): Boolean {
        // If the stub is missing, this reports overflow so the caller takes the vertical path.
        if (requireView().findViewById<ViewStub>(R.id.viewStub) == null) {
            return true
        }

        val maxButtonWidth: Int
        val currentPositiveButtonWidth: Int
        val currentNegativeButtonWidth: Int

        try {
            // 根据外部容器宽度计算按钮的最大宽度
            val containerSpec = ((requireView().findViewById<ViewStub>(R.id.viewStub).layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                leftMargin + rightMargin
            } ?: 0)
            val buttonsMarginIntervalSpec = resources.getDimension(R.dimen.uc_tip_dialog_buttons_driver_interval).toInt()
            val newContainerWidth = dialogWidth - containerSpec - buttonsMarginIntervalSpec
            // Each button may use half of what is left. For example, 874 − (40 + 40) − 20 = 774,
            // so each may be 387 px wide.
            maxButtonWidth = newContainerWidth / 2

            val txtMarginSpec = resources.getDimension(R.dimen.uc_tip_dialog_button_txt_padding).toInt() * 2 // 左右两边，所以*2

            // A throwaway Button styled like the real ones and used only for its paint. A bold
            // typeface is set on that paint before measuring.
            val button = Button(requireActivity())
            TextViewCompat.setTextAppearance(button, R.style.uc_common_tip_dialog_btn_theme)
            val paint: TextPaint = button.paint
            paint.typeface = Typeface.DEFAULT_BOLD

            // 根据当前的文字长度计算按钮宽度
            if (!TextUtils.isEmpty(positiveBtnText)) {
                button.text = positiveBtnText
                // Rounds the measured text width up, then adds padding on both sides. For example,
                // 123.4 px of text with 16 px padding gives 124 + 32 = 156.
                currentPositiveButtonWidth = Math.ceil(Layout.getDesiredWidth(positiveBtnText!!, paint).toDouble()).toInt() + txtMarginSpec
            } else {
                currentPositiveButtonWidth = 0
            }

            if (!TextUtils.isEmpty(negativeBtnText)) {
                button.text = negativeBtnText
                currentNegativeButtonWidth = Math.ceil(Layout.getDesiredWidth(negativeBtnText!!, paint).toDouble()).toInt() + txtMarginSpec
            } else {
                currentNegativeButtonWidth = 0
            }

        } catch (e: Exception) {
            // If measuring fails, this logs the stack trace and reports overflow, which selects
            // the vertical layout.
            LogUtil.e(Log.getStackTraceString(e))
            return true
        }
        // The layout counts as overflowing if either label exceeds the per-button maximum.
        return currentPositiveButtonWidth > maxButtonWidth || currentNegativeButtonWidth > maxButtonWidth
    }

    /**
     * The setters only store values. They take effect when onViewCreated reads them, so they must
     * be called before the view is created.
     */
    fun setMessage(message: String?) {
        this.message = message
    }

    fun setPositiveBtnText(positiveBtnText: String?, onPositiveButtonClickListener: OnPositiveButtonClickListener?) {
        this.positiveBtnText = positiveBtnText
        this.onPositiveButtonClickListener = onPositiveButtonClickListener
    }

    fun setNegativeBtnText(negativeBtnText: String?, onNegativeButtonClickListener: OnNegativeButtonClickListener?) {
        this.negativeBtnText = negativeBtnText
        this.onNegativeButtonClickListener = onNegativeButtonClickListener
    }

    fun setCloseListener(onCloseButtonClickListener: OnCloseButtonClickListener?) {
        this.onCloseButtonClickListener = onCloseButtonClickListener
    }

    fun setTitle(isShow: Boolean, text: String?) {
        this.titleTxt = text
        showTitle = isShow
    }

    /**
     * Passing null leaves any message set through the String overload in place.
     */
    fun setMessage(messageResId: Int?) {
        this.messageResId = messageResId
    }

    fun setPositiveBtnText(positiveBtnTextResId: Int?, onPositiveButtonClickListener: OnPositiveButtonClickListener?) {
        this.positiveBtnTextResId = positiveBtnTextResId
        this.onPositiveButtonClickListener = onPositiveButtonClickListener
    }

    fun setNegativeBtnText(negativeBtnTextResId: Int?, onNegativeButtonClickListener: OnNegativeButtonClickListener?) {
        this.negativeBtnTextResId = negativeBtnTextResId
        this.onNegativeButtonClickListener = onNegativeButtonClickListener
    }

    fun setTitle(isShow: Boolean, textResId: Int?) {
        this.titleTxtResId = textResId
        showTitle = isShow
    }

    private fun handleContentGravity(dialogWidth: Int) {
        // A null or empty message keeps the gravity from the layout.
        if (TextUtils.isEmpty(message)) {
            return
        }
        val contentMarginSpec = resources.getDimension(R.dimen.uc_common_tip_dialog_content_lr_padding).toInt() * 2
        val tempTextView = TextView(requireActivity())
        TextViewCompat.setTextAppearance(tempTextView, R.style.uc_common_hint_dialog_content_theme)
        val paint: TextPaint = tempTextView.paint
        val dialogWidthSpec = dialogWidth - contentMarginSpec

        // Measures the message as one unbroken line in the content style. If it fits within the
        // dialog width minus both side paddings, it is centered. For example, 874 − 2 × 24 = 826,
        // so a 600 px message is centered while a 900 px one wraps with the layout's gravity.
        val contentLength = Layout.getDesiredWidth(message!!, 0, message!!.length, paint).toInt()

        if (contentLength <= dialogWidthSpec) {
            requireView().findViewById<TextView>(R.id.tvContent)?.gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    private fun closeDialog() {
        // Reveals the fragment stored under showPreviousFragmentTag, then finishes this one. Every
        // dismissal path goes through here before its listener runs.
        showPreviousFromBackStack(showPreviousFragmentTag, true)
        finish()
    }

    /**
     * The view is the clicked button, or null when the dismissal came from a root tap or a back
     * press. The close listener receives the close icon when that icon is tapped.
     */
    fun interface OnPositiveButtonClickListener {
        fun onClick(view: View?)
    }

    fun interface OnNegativeButtonClickListener {
        fun onClick(view: View?)
    }

    fun interface OnCloseButtonClickListener {
        fun onClick(view: View?)
    }

    companion object {
        @JvmStatic
        fun show(activity: FragmentActivity, dialog: UCCommonTipDialog) {
            // Adds the dialog over android.R.id.content and pushes it onto the back stack, using
            // tags from StringFog.decrypt. commit() is asynchronous, so the dialog's view exists
            // only after the transaction runs.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, dialog, StringFog.decrypt("")).addToBackStack(StringFog.decrypt("")).commit()
        }
    }
}

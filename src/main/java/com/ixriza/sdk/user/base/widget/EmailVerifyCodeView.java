/*
 * A number box with a send label after it: a click on the label runs the send action, and start
 * disables the label and counts down the seconds before restoring the send text. A non-null timer
 * marks a countdown in progress; setSendText and setEnable respect it.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixriza.sdk.user.base.R;

/** The verify-code box with its send button, which counts down before it can send again. */
public class EmailVerifyCodeView extends BaseInputView {

    public interface SendVerifyAction {
        void onSend();
    }

    private final TextView sendView;
    private int countDownSec = 60;
    private CountDownTimer timer;
    private CharSequence sendText;

    public EmailVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        sendView = new TextView(context);
        sendText = context.getString(R.string.sdk_send_button);
        sendView.setText(sendText);
        addView(sendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getVerifyCode() {
        return getText();
    }

    public void setSendText(String text) {
        sendText = text;
        // During a countdown the text is only stored, and it shows when the countdown ends.
        if (timer == null) sendView.setText(text);
    }

    public void setCountDownSec(int sec) {
        countDownSec = sec;
    }

    public void setSendVerifyAction(SendVerifyAction action) {
        sendView.setOnClickListener(action == null ? null : v -> action.onSend());
    }

    public void setEnable(boolean enable) {
        // Enabling is refused while a countdown runs, so the wait can't be cut short.
        sendView.setEnabled(enable && timer == null);
    }

    /** Starts the count down; the button sends again once it ends. */
    public void start() {
        // A second start cancels the running countdown, so only one timer writes to the label.
        if (timer != null) timer.cancel();
        sendView.setEnabled(false);
        timer = new CountDownTimer(countDownSec * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second; e.g. 59 400 ms left shows "59s".
                sendView.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                timer = null;
                sendView.setText(sendText);
                sendView.setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The countdown is cancelled so that it doesn't keep running after the view leaves the
        // window.
        if (timer != null) timer.cancel();
        super.onDetachedFromWindow();
    }
}

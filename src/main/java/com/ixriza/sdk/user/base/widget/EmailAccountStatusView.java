/*
 * Two stacked lines showing the bound email and the bound mobile of an account. Each is formatted
 * through a string resource and is hidden when nothing is bound.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;

/** Shows the email and the mobile an account is bound to. */
public class EmailAccountStatusView extends LinearLayout {

    private final TextView emailView;
    private final TextView mobileView;

    public EmailAccountStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        emailView = new TextView(context);
        mobileView = new TextView(context);
        addView(emailView);
        addView(mobileView);
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        // A null account, or one with nothing bound, hides both lines.
        show(emailView, accountInfo != null && accountInfo.hasBoundEmail() ? accountInfo.getEmail() : null);
        show(mobileView, accountInfo != null && accountInfo.hasBoundMobile() ? accountInfo.getMobile() : null);
    }

    private void show(TextView view, String account) {
        // An empty or unbound value removes the line from the layout and clears its text.
        view.setVisibility(TextUtils.isEmpty(account) ? GONE : VISIBLE);
        view.setText(TextUtils.isEmpty(account) ? "" : getContext().getString(R.string.sdk_uc_bound_btn_text, account));
    }
}

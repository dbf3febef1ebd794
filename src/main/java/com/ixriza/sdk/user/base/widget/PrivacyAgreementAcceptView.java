package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel;

/** The box the player ticks to accept the privacy terms; the page's view model keeps the answer. */
public class PrivacyAgreementAcceptView extends LinearLayout {

    private final CheckBox checkBox;
    private PrivacyAgreementViewModel viewModel;

    public PrivacyAgreementAcceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.uc_privacy_terms_accept);
        addView(checkBox);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (viewModel != null) viewModel.setAccepted(checked);
        });
    }

    public void setViewModel(PrivacyAgreementViewModel viewModel) {
        this.viewModel = viewModel;
        checkBox.setChecked(viewModel != null && viewModel.isAccepted());
    }

    /** Accepted, or nothing to accept while the terms don't show. */
    public boolean isAcceptPrivacyTerms() {
        return getVisibility() != VISIBLE || checkBox.isChecked();
    }
}

package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel;

/**
 * The box the player ticks to accept the privacy terms. It shows while the activity's view model says so, and
 * that view model keeps the answer.
 */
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
        if (context instanceof ViewModelStoreOwner) {
            setViewModel(new ViewModelProvider((ViewModelStoreOwner) context).get(PrivacyAgreementViewModel.class));
        }
    }

    public void setViewModel(PrivacyAgreementViewModel viewModel) {
        this.viewModel = viewModel;
        checkBox.setChecked(viewModel != null && viewModel.isAccepted());
        setVisibility(viewModel != null && viewModel.isPrivacyTermsLayoutVisible() ? VISIBLE : GONE);
    }

    /** Accepted, or nothing to accept while the terms don't show. */
    public boolean isAcceptPrivacyTerms() {
        if (getVisibility() != VISIBLE || checkBox.isChecked()) return true;
        ToastUtil.showToastShort(getContext(), R.string.uc_privacy_terms_not_accepted);
        return false;
    }
}

/*
 * A phone-number box that puts a clickable area-code label before the inherited text field and
 * offers the saved accounts that have a mobile number. The country starts as CountryManager's
 * cached one; setCountry stores it and shows its code. Picking a saved account looks up its
 * country by region code, tells the listener, switches the country when one is found and writes
 * the number into the field.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixriza.sdk.user.base.UserLoginCacheManager;
import com.ixriza.sdk.user.base.country.CountryManager;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.List;

/** The mobile box: the area code of the chosen country before the number; it offers the saved mobile accounts. */
public class AreaMobileInputView extends BaseInputView {

    private final TextView areaView;
    private CountryMobileAreaCodeInfo country;
    private EmailInputView.EmailSelectedListener selectedListener;

    public AreaMobileInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        areaView = new TextView(context);
        // Index 0 places the label left of the text field that BaseInputView has already added.
        addView(areaView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setCountry(CountryManager.getInstance().getCacheCountry());
    }

    public String getMobile() {
        return getText();
    }

    public void setMobile(String mobile) {
        setText(mobile);
    }

    public CountryMobileAreaCodeInfo getCountry() {
        return country;
    }

    public void setCountry(CountryMobileAreaCodeInfo country) {
        // A null country is ignored, so the box keeps the previous country and its label.
        if (country == null) return;
        this.country = country;
        setAreaCode(country.getAreaCode());
    }

    public String getAreaCode() {
        return country == null ? "" : country.getAreaCode();
    }

    public void setAreaCode(String areaCode) {
        // An empty code clears the label rather than showing a lone "+"; e.g. "86" shows as "+86".
        areaView.setText(TextUtils.isEmpty(areaCode) ? "" : "+" + areaCode);
    }

    public void setAreaIcon(Drawable icon) {
        areaView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setCountryClickListener(View.OnClickListener listener) {
        areaView.setOnClickListener(listener);
    }

    public void setSelectedListener(EmailInputView.EmailSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    protected List<UserListInfo> savedUsers() {
        List<UserListInfo> users = new ArrayList<>();
        for (UserListInfo user : UserLoginCacheManager.getUsers()) {
            // Only accounts with a mobile are offered here; the email box offers those without
            // one.
            if (!TextUtils.isEmpty(user.getMobile())) users.add(user);
        }
        return users;
    }

    @Override
    protected String userLabel(UserListInfo user) {
        return "+" + user.getAreaCode() + " " + user.getMobile();
    }

    @Override
    protected void onUserPicked(UserListInfo user) {
        CountryMobileAreaCodeInfo picked = CountryManager.getInstance().getCountryByRegionCode(user.getRegionCode());
        // The listener hears of the pick before the country and number in the box change.
        if (selectedListener != null) selectedListener.onEmailSelected(user);
        if (picked != null) setCountry(picked);
        setMobile(user.getMobile());
    }
}

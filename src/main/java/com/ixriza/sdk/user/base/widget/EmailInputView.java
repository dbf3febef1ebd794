/*
 * A text box with the email keyboard whose getter and setter read and write the trimmed field
 * text. Its saved-account list holds accounts without a mobile that have a name, each labelled by
 * that name. Picking one tells the listener first and then writes the name into the field.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixriza.sdk.user.base.UserLoginCacheManager;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.List;

/** The email box: its text is the email, and it offers the email accounts saved on this device. */
public class EmailInputView extends BaseInputView {

    public interface EmailSelectedListener {
        void onEmailSelected(UserListInfo userListInfo);
    }

    private EmailSelectedListener emailSelectedListener;

    public EmailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public String getEmail() {
        return getText();
    }

    public void setEmail(String email) {
        setText(email);
    }

    public void setEmailSelectedListener(EmailSelectedListener listener) {
        emailSelectedListener = listener;
    }

    @Override
    protected List<UserListInfo> savedUsers() {
        List<UserListInfo> users = new ArrayList<>();
        for (UserListInfo user : UserLoginCacheManager.getUsers()) {
            // This is the complement of the mobile box's filter, so no account shows in both
            // lists.
            if (TextUtils.isEmpty(user.getMobile()) && !TextUtils.isEmpty(user.getName())) users.add(user);
        }
        return users;
    }

    @Override
    protected void onUserPicked(UserListInfo user) {
        if (emailSelectedListener != null) emailSelectedListener.onEmailSelected(user);
        // setText moves the cursor to the end of the picked name.
        setEmail(user.getName());
    }
}

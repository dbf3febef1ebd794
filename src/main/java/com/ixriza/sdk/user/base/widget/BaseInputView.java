/*
 * A horizontal box wrapping one EditText that passes its text and focus changes to optional
 * listeners. Each text change turns the underline grey again, so an error mark from
 * setTextRuleError lasts until the next edit. IME NEXT moves focus to the chosen next field, and
 * IME DONE clicks the related button only when it is enabled. Subclasses supply the saved
 * accounts, their labels and what a pick does; toggleExpand lets a click on the box open them in a
 * popup list.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitorKt;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An input box of the login and bind pages: one line of text on an underline that turns orange on a rule error,
 * IME actions that move on to the next box or press the page's button, and the list of the accounts saved on this
 * device that the box can fill itself from.
 */
public class BaseInputView extends LinearLayout {

    public interface EditTextAfterTextChanged {
        void onAfterTextChanged(String text);
    }

    public interface EditTextFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    protected final EditText editText;
    private EditTextAfterTextChanged afterTextChanged;
    private EditTextFocusChangeListener focusChangeListener;
    private EditText nextFocusEditText;
    private View relatedButton;
    private boolean expandable;
    /**
     * Rows shown before the popup scrolls; a fraction such as 4.5 leaves the last row partly
     * visible.
     */
    private float popupMaxCount = 5f;
    private ListPopupWindow popup;

    public BaseInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        // Zero width with weight 1 gives the field the space that siblings, such as the area code
        // or send label, leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // The underline is the background of this layout, not of the field, whose own background
        // was removed above.
        changeBoxFrameResource(false);
        editText.addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                changeBoxFrameResource(false);
                if (afterTextChanged != null) afterTextChanged.onAfterTextChanged(s.toString());
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (focusChangeListener != null) focusChangeListener.onFocusChange(v, hasFocus);
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT && nextFocusEditText != null) {
                nextFocusEditText.requestFocus();
                // Returning true consumes the action, so the default IME handling doesn't also
                // run.
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_DONE && relatedButton != null) {
                if (relatedButton.isEnabled()) relatedButton.performClick();
                // A disabled button still consumes DONE, so nothing is sent and the default
                // handling doesn't close the keyboard.
                return true;
            }
            return false;
        });
    }

    public EditText getEditText() {
        return editText;
    }

    protected String getText() {
        // Trimmed, so surrounding spaces never reach the email, mobile or code getters; the
        // password box reads the field itself to keep them.
        return editText.getText().toString().trim();
    }

    protected void setText(String text) {
        editText.setText(text == null ? "" : text);
        // A null text empties the box, and the cursor goes to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    /** The underline shows orange while the box breaks its rule. */
    public void changeBoxFrameResource(boolean isError) {
        setBackgroundResource(isError ? R.drawable.uc_common_input_underline_orange : R.drawable.uc_common_input_underline_grey);
    }

    public void setTextRuleError() {
        changeBoxFrameResource(true);
        // Focus moves to the faulty box; the next edit turns the underline grey through the text
        // watcher.
        editText.requestFocus();
    }

    public void setTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setCanEditable(boolean canEditable) {
        editText.setEnabled(canEditable);
    }

    public void setEditTextAfterTextChanged(EditTextAfterTextChanged listener) {
        afterTextChanged = listener;
    }

    public void setEditTextFocusChangeListener(EditTextFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setEditTextKeyListener(View.OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }

    public void setEditTextRequestFocus() {
        editText.requestFocus();
    }

    public void setImeActionNext() {
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    public void setNextFocusEditText(EditText next) {
        nextFocusEditText = next;
    }

    public void setImeActionDoneAndRelatedButton(View button) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        relatedButton = button;
    }

    public void setAutoScrollConfig(View scrollView) {
        setAutoScrollConfig(scrollView, null);
    }

    /** While the keyboard is open for this box, [scrollView] scrolls until [lastVisibleView] shows. */
    public void setAutoScrollConfig(View scrollView, View lastVisibleView) {
        if (scrollView == null) return;
        // Without a last view, the box itself is what is kept in sight.
        KeyboardMonitorKt.registerAutoScroll(editText, scrollView, lastVisibleView != null ? lastVisibleView : this);
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
        // The child field holds the focus, so it is cleared first.
        super.clearFocus();
    }

    /** The saved accounts this box offers; none unless the box is for accounts. */
    protected List<UserListInfo> savedUsers() {
        return Collections.emptyList();
    }

    protected String userLabel(UserListInfo user) {
        return user.getName();
    }

    protected void onUserPicked(UserListInfo user) {
    }

    public UserListInfo findUserInfoById(String userId) {
        for (UserListInfo user : savedUsers()) {
            // A null id matches nothing; the first saved account with an equal id wins.
            if (userId != null && userId.equals(user.getUserid())) return user;
        }
        return null;
    }

    /** Whether a click on the box opens the list of saved accounts. */
    public void toggleExpand(boolean expand) {
        expandable = expand;
        setOnClickListener(expand ? v -> showSavedUsers() : null);
        // Turning expansion off also closes an open popup and clears the error underline.
        if (!expand) reSet();
    }

    public void setShowPopupListMaxCount(float maxCount) {
        popupMaxCount = maxCount;
    }

    public void reSet() {
        if (popup != null) popup.dismiss();
        changeBoxFrameResource(false);
    }

    private void showSavedUsers() {
        final List<UserListInfo> users = savedUsers();
        // Nothing opens when there are no saved accounts or expansion is off.
        if (!expandable || users.isEmpty()) return;
        List<String> labels = new ArrayList<>();
        for (UserListInfo user : users) labels.add(userLabel(user));
        // Each call builds a new popup; only the latest is kept for reSet to dismiss.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        // Rows are taken as 48 dp; e.g. at density 3 with a maximum of 5 and 7 accounts, the
        // height is 144 × 5 = 720 px.
        int rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        popup.setHeight((int) (rowHeight * Math.min(popupMaxCount, users.size())));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            // The list captured at open time is indexed, so a later change to the saved accounts
            // can't shift the pick.
            onUserPicked(users.get(position));
        });
        popup.show();
    }
}

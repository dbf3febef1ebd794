/*
 * Opens user-center pages one by one through the inherited open() and checks that a view each
 * page's layout should hold is found in the returned activity. Every lookup goes through view(),
 * so a page that shows the wrong layout, or none, fails at its first missing id. Two checks go
 * further, to a title text and to a button's visibility.
 */
package com.ixriza.sdk.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.ServerTest;

import com.ixriza.sdk.user.base.R;

import org.junit.Test;

/** Each screen starts from UCProxyActivity with its route, as the host starts it. */
public class ScreensTest extends ServerTest {

    /**
     * Returns the found view so a caller can read its text or visibility. With a missing id the
     * assertion fails here, rather than a later cast or call failing.
     */
    private View view(FragmentActivity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    @Test
    public void loginHubShowsItsAccountArea() {
        assertNotNull(view(open(LoginSwitchFragment.class), R.id.llSwitchAccountArea));
    }

    @Test
    public void resetPasswordTitlesItsPage() {
        FragmentActivity activity = open(ResetMobilePwdFragment.class);
        // Compares with the string resource rather than a fixed text, so the test holds whatever
        // that resource reads.
        assertEquals(activity.getString(R.string.sdk_reset_password_title),
                ((TextView) view(activity, R.id.tvContentTitle)).getText().toString());
        assertNotNull(view(activity, R.id.llArea));
    }

    @Test
    public void securityPasswordPagesOpen() {
        assertNotNull(view(open(ModifySecurityPwdFragment.class), R.id.llNewPwd));
        assertNotNull(view(open(CloseSecurityPwdFragment.class), R.id.llSecurityPwd));
        assertNotNull(view(open(VerifySecurityPwdFragment.class), R.id.btnDone));
    }

    @Test
    public void bindAndVerifyEmailPagesOpen() {
        assertNotNull(view(open(BindEmailStepTwoFragment.class), R.id.btnBind));
        assertNotNull(view(open(VerifyEmailFragment.class), R.id.llEmail));
        assertNotNull(view(open(BindMobileStepOneFragment.class), R.id.llArea));
    }

    @Test
    public void loginFormsOpen() {
        assertNotNull(view(open(LoginSwitchEmailFragment.class), R.id.llEmailName));
        assertNotNull(view(open(LoginSwitchMobileFragment.class), R.id.llArea));
        assertNotNull(view(open(LoginDialogEmailFragment.class), R.id.btnNext));
        assertNotNull(view(open(LoginDialogMobileFragment.class), R.id.btnNext));
        assertTrue(view(open(LoginSwitchEmailRegisterFragment.class), R.id.btnReg).getVisibility() == View.VISIBLE);
    }
}

package com.ixriza.sdk.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.StringFog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen starts from UCProxyActivity with its route, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private UCProxyActivity open(Class<? extends Fragment> route) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UCProxyActivity.class);
        intent.putExtra(StringFog.INSTANCE.decrypt(""), route.getName());
        UCProxyActivity activity = Robolectric.buildActivity(UCProxyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View view(UCProxyActivity activity, int id) {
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
        UCProxyActivity activity = open(ResetMobilePwdFragment.class);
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

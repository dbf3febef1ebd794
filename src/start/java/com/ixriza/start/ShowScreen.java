/*
 * A JUnit test that opens UCProxyActivity under Robolectric with the route named by the system
 * property "route", runs the main looper, and prints the visible text views of the window as an
 * indented tree. If the system property "tap" names a view id, it clicks the nearest clickable
 * view at or above that view. It then runs the main looper in short rounds for about two seconds
 * and prints the tree again with the latest toast text. show drives this flow, and print walks the
 * views recursively.
 */
package com.ixriza.start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.ui.UCProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Starts UCProxyActivity as the host does, with the route in the intent extra it reads, and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
    @Test
    public void show() {
        // Without -Droute the default is the user center fragment's class name, which goes into
        // the intent extra as a plain string.
        String route = System.getProperty("route", "com.ixriza.sdk.user.ui.UserCenterFragment");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UCProxyActivity.class);
        intent.putExtra(StringFog.INSTANCE.decrypt(""), route);
        ActivityController<UCProxyActivity> controller = Robolectric.buildActivity(UCProxyActivity.class, intent).setup();
        // setup takes the activity through its lifecycle, but work posted to the paused
        // Robolectric main looper only runs when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Route: " + route);
        print(controller.get().getWindow().getDecorView(), "");
        String tap = System.getProperty("tap", "");
        // An empty tap property, which is the default, ends the run after the first printout.
        if (tap.isEmpty()) return;
        // getIdentifier returns 0 for an unknown name, so findViewById gives null and the "No
        // view" branch runs.
        View view = controller.get().findViewById(controller.get().getResources()
                .getIdentifier(tap, "id", controller.get().getPackageName()));
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // view is null only when the id lookup failed. A view with no clickable ancestor climbs to
        // the topmost View and is clicked anyway.
        if (view == null) {
            System.out.println("No view " + tap);
            return;
        }
        view.performClick();
        // the answers of the account server arrive on the main thread
        for (int i = 0; i < 40; i++) {
            try {
                // Forty rounds of a 50 ms sleep and an idle give replies from background threads
                // about two seconds to reach the main thread. An interrupt ends the test without
                // the second printout.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("After tapping " + tap + ":");
        print(controller.get().getWindow().getDecorView(), "");
        // The latest toast text is null when no toast was shown, and it prints as "null".
        System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view prints only when it holds text or a hint. An empty field with the hint
        // "Password" prints as "EditText: [Password]".
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.length() == 0 ? "[" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

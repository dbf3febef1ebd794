package com.ixriza.sdk.component.advert.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback;
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** With no ad network behind the stand-in, a load fails and the unit is not ready. */
@RunWith(RobolectricTestRunner.class)
public class AdMobManagerTest {

    @Test
    public void failedLoadLeavesTheUnitNotReady() {
        List<String> failed = new ArrayList<>();
        AdMobManager.getInstance().loadWithAdUnitID("unit-1", new OnAdLoadResultCallback() {
            @Override
            public void onAdLoaded(ADRewardedAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitID, int errorCode, String errorMsg) {
                failed.add(adUnitID);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failed.size());
        assertFalse(AdMobManager.getInstance().hasLoadedAd("unit-1"));
        assertNull(AdMobManager.getInstance().isReady("unit-1", "place", "uuid"));
    }
}

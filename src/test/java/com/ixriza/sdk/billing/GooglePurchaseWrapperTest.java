package com.ixriza.sdk.billing;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;
import com.ixriza.sdk.billing.internal.GooglePurchaseWrapper;
import com.ixriza.sdk.billing.internal.repository.BillingRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A purchase takes its pay info from the cache under its game order, else the requested product type. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseWrapperTest {

    @Test
    public void productTypeComesFromTheCachedPayInfoElseTheRequest() throws Exception {
        BillingRepository repository = new BillingRepository(RuntimeEnvironment.getApplication());
        repository.saveSync("order-1", "{\"gameOrderSn\":\"order-1\",\"productId\":\"gem\",\"productType\":2}");
        Purchase cached = new Purchase("{\"orderId\":\"g1\",\"productIds\":[\"gem\"],\"obfuscatedProfileId\":\"order-1\"}", "sig");
        Purchase unknown = new Purchase("{\"orderId\":\"g2\",\"productIds\":[\"coin\"],\"obfuscatedProfileId\":\"order-2\"}", "sig");

        // The last argument, 1, is the requested type. The cached purchase gets 2 from its saved
        // JSON, while the purchase under order-2 has no entry and gets 1.
        List<BasePurchaseWrapper<Purchase>> wrappers = GooglePurchaseWrapper.convert(repository, Arrays.asList(cached, unknown), 1);

        assertEquals("order-1", wrappers.get(0).getGameOrderSn());
        assertEquals(2, wrappers.get(0).getProductType());
        assertEquals("coin", ((GooglePurchaseWrapper) wrappers.get(1)).getProductId());
        assertEquals(1, wrappers.get(1).getProductType());
    }
}

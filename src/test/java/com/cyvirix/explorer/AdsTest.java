/*
 * Checks three things about ads. When billing reports no purchase, ads show and the screen view is
 * logged. A remove_ads purchase coming back hides the ads and thanks the user. A purchase the
 * billing service already lists hides the ads from the start. Each case opens root through
 * ExplorerTest.start, and the second first binds its own billing service so the activity finds the
 * purchase when it connects.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Ads unless remove_ads was bought, and the screen view sent on start. */
public class AdsTest extends ExplorerTest {

    @Test
    public void adsShowUntilAPurchaseComesBack() {
        start(root);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        // The activity logs each screen view under the Tracker tag, naming the activity class.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals("screenview " + FilesActivity.class.getName())));

        // billing here answers unpaid: no buy intent, so no purchase starts
        menu(R.id.remove_ads);
        // Nothing was started for a result, so the purchase result has to be handed to the
        // activity directly below.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The result arrives as if the buy flow had returned, with request code 1001 and purchase
        // data whose productId is remove_ads; that alone must hide the ad view.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}"));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals("Thank you, the ads are removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAdsWhenThePurchaseIsFound() {
        // The owned-items list holds remove_ads, with one data entry and one signature entry so
        // the three lists line up.
        IInAppBillingService.Stub paid = new IInAppBillingService.Stub() {
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("remove_ads")));
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{}")));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("")));
                return bundle;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return new Bundle();
            }
        };
        // Binding for this intent now returns the service above, so the activity sees the purchase
        // while it starts.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), paid);

        start(root);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
    }
}

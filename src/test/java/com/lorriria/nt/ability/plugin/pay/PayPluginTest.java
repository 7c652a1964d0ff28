/*
 * Calls the pay plugin's google, vivo and xiaomi adapters through the bridge from HallTestBase and
 * checks the error code or data in each answer. No payment completes in these tests: Google's
 * client fails to reach a billing service, and the other adapters answer cancel or empty results.
 */
package com.lorriria.nt.ability.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.basic.HallTestBase;

import org.junit.Test;

public class PayPluginTest extends HallTestBase {

    /**
     * Reads err.code and throws if the answer carries no error.
     */
    private String errCode(JsonObject answer) {
        return answer.getAsJsonObject("err").get("code").getAsString();
    }

    @Test
    public void googlePayConsumeAndQueryWithoutBilling() {
        // no Play Store on the device
        assertEquals("google_not_install", errCode(hall.call("pay", "google", "pay", json("{sku:'gems_100'}"))));

        // with the store the real billing client is asked: it reaches no billing service
        PackageInfo store = new PackageInfo();
        // Installing a package with this name is what turns google_not_install into a real billing
        // attempt.
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        // productType subs goes down the same route and fails the same way, as the billing client
        // never becomes ready.
        assertEquals("google_is_not_ready", errCode(hall.call("pay", "google", "pay", json("{sku:'gems_100',productType:'subs'}"))));
        assertEquals("google_is_not_ready", errCode(hall.call("pay", "google", "consume", json("{purchaseToken:'t1'}"))));

        // queryPurchases does not fail like pay and consume: it reports success with an empty
        // list.
        JsonObject query = hall.call("pay", "google", "queryPurchases", json("{}")).getAsJsonObject("data");
        assertEquals(1, query.get("result").getAsInt());
        assertEquals(0, query.getAsJsonArray("list").size());
    }

    @Test
    public void vivoPayConsumeQueryAndDestroy() {
        // The amount and order fields are accepted, but the pay call still ends in the cancel
        // code.
        assertEquals("payment_result_code_cancel", errCode(hall.call("pay", "vivo", "pay",
                json("{appId:'a1',orderNo:'o1',productName:'Gems',productDesc:'100 gems',amount:600}"))));
        assertEquals(1, hall.call("pay", "vivo", "consume", json("{purchaseToken:'t1'}")).getAsJsonObject("data").get("result").getAsInt());
        assertEquals(0, hall.call("pay", "vivo", "queryPurchases", json("{vivoOpenId:'v1'}")).getAsJsonObject("data").getAsJsonArray("list").size());
        // destroy is answered with an error code, not with a data result.
        assertEquals("user_cancel_exit", errCode(hall.call("pay", "vivo", "destroy", json("{}"))));
    }

    @Test
    public void xiaomiPayIsCancelled() {
        assertEquals("xiaomi_pay_cancel", errCode(hall.call("pay", "xiaomi", "pay", json("{orderNo:'o1',token:'t',amount:6}"))));
    }
}

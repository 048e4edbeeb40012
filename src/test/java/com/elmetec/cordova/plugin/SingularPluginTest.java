/*
 * Checks SingularPlugin's logEvent and logRevenue. A valid call answers with the event name and
 * logs exactly one line under the "Singular" tag. Blank or missing input answers ERROR and logs
 * nothing.
 */
package com.elmetec.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elmetec.AppTestCase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SingularPluginTest extends AppTestCase {
    /**
     * A full revenue object. Each field is checked, and a blank currency is rejected.
     */
    private static final String REVENUE = "{\"currency\":\"USD\",\"productSKU\":\"vip_month\",\"productName\":\"VIP\","
            + "\"price\":4.99,\"productCategory\":\"subscription\"}";

    @Test
    public void logEventSendsTheEventWithOrWithoutParameters() throws Exception {
        assertEquals("OK app_open", call("SingularPlugin", "logEvent", "[\"app_open\",{\"source\":\"push\"}]").answer());
        // A null parameter object is passed on as null and logged as "null".
        assertEquals("OK launch", call("SingularPlugin", "logEvent", "[\"launch\",null]").answer());
        assertEquals(Arrays.asList("event app_open {\"source\":\"push\"}", "event launch null"), logs("Singular"));
    }

    @Test
    public void logRevenueSendsOneUnitAtThePrice() throws Exception {
        assertEquals("OK revenue", call("SingularPlugin", "logRevenue", "[" + REVENUE + "]").answer());
        // One call passes the price both as the amount and as the unit price, with the quantity
        // fixed at 1.
        assertEquals(Collections.singletonList("revenue 4.99 USD sku=vip_month name=VIP category=subscription"
                + " quantity=1 price=4.99"), logs("Singular"));
    }

    @Test
    public void rejectsBlankNamesAndMissingParameters() throws Exception {
        String error = "ERROR No eventParams found or its empty";
        // A name made only of a space counts as blank.
        assertEquals("ERROR No 'eventName' found or its empty", call("SingularPlugin", "logEvent", "[\" \"]").answer());
        assertEquals(error, call("SingularPlugin", "logRevenue", "[]").answer());
        assertEquals(error, call("SingularPlugin", "logRevenue", "[null]").answer());
        // A currency of one space is treated like an empty one.
        assertEquals(error, call("SingularPlugin", "logRevenue", "[" + REVENUE.replace("USD", " ") + "]").answer());
        // When productSKU is missing, the answer is the Android org.json exception text from
        // reading it, not the blank-parameter error.
        assertEquals("ERROR No value for productSKU", call("SingularPlugin", "logRevenue", "[{\"currency\":\"USD\"}]").answer());
        assertFalse(call("SingularPlugin", "logPurchase", "[]").handled);
        // No log lines, so every rejection happens before Singular is called.
        assertEquals(Collections.emptyList(), logs("Singular"));
    }
}

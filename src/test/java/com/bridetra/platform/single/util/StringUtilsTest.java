package com.bridetra.platform.single.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The user-data check that ends a payment with 3015, and the order id's fixed-width fields. */
@RunWith(SdkTestRunner.class)
public class StringUtilsTest {

    @Test
    public void userDataThatCantTravelWithTheOrderIsFlagged() {
        assertFalse(StringUtils.checkUserData("player_42-a"));
        assertTrue(StringUtils.checkUserData("a#b"));
        assertTrue(StringUtils.checkUserData("123456789012345678901234567890123"));
    }

    @Test
    public void orderIdFieldsKeepTheirWidth() {
        assertEquals("00012", StringUtils.format("12", 5));
        assertEquals("12345", StringUtils.format("1234567", 5));
        assertEquals("9.50", StringUtils.discoutPrice("10.00", "0.95"));
    }
}

/*
 * Minimal AndroidTestCase that delegates the setup check to its base class and holds one assertion
 * that always fails and one that always passes.
 */
package com.bridetra.platform.single.test;

import android.content.Context;
import android.test.AndroidTestCase;

public class SampleAndroidTest extends AndroidTestCase {
    Context appContext;
    String label = null;

    @Override
    public void testAndroidTestCaseSetupProperly() {
        super.testAndroidTestCaseSetupProperly();
    }

    public void checkFailingAssertion() {
        assertTrue(false);
    }
    public void checkPassingAssertion() {
        assertFalse(false);
    }
}

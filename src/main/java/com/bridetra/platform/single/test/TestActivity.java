/*
 * Empty Activity that PayChannelConfigTest launches to obtain a Context.
 */
package com.bridetra.platform.single.test;

import android.app.Activity;

public class TestActivity extends Activity {

}

/*
 * Instrumentation test bound to TestActivity: it reads the raw resource named paychannel_refined
 * from the activity's resources into the channelConfig string, then passes that string to
 * ChannelParser and checks the pages it produces.
 */
package com.bridetra.platform.single.test;

import android.content.Context;
import android.content.res.Resources;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;

import com.bridetra.platform.single.json.parser.ChannelParser;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;

public class PayChannelConfigTest extends
        ActivityInstrumentationTestCase2 {


	public PayChannelConfigTest() {
		super( TestActivity.class );
    }



	String channelConfig;

	// Reads the raw "paychannel_refined" resource into channelConfig
	public void loadChannelConfig() {
		InputStream iopen = null;
		Context c = getActivity();
		Resources res = c.getResources();
		iopen = res.openRawResource(ResourceUtil.getRawId(c, "paychannel_refined"));
		byte[] buf = new byte[1024];
		StringBuffer sb = new StringBuffer();
		int l = 0;
		try {
			while ((l = iopen.read(buf)) > 0) {
				String s = new String(buf, 0, l);
				sb.append(s);
			}
			channelConfig = sb.toString();
			iopen.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("test", channelConfig);
		assertNotNull(channelConfig);
    }

	/**
	 * Calls loadChannelConfig first because the parser reads the channelConfig field that method
	 * fills; the page list is asserted non-empty only when the parser returned one.
	 */
	public void checkChannelParsing() {
		loadChannelConfig();
		ChannelParser cp = new ChannelParser();
		ChannelParser.ChannelResult r = (ChannelParser.ChannelResult) cp.parse(channelConfig);
		if(r.getPages() != null)
            assertFalse(r.getPages().isEmpty());

	}
}

/*
 * Reads an animation-list XML resource on a worker thread and turns each item tag into a Frame
 * holding its duration and the raw, undecoded bytes of its drawable. When the document ends, or an
 * IO or XML error stops parsing, the frames gathered so far go to the listener on the main looper.
 * That list may be empty.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class FrameParser implements Runnable
{
	final Context context;
	final int resId;
	final BannerAnimator.FrameLoadListener listener;

	FrameParser(Context context, int resId, BannerAnimator.FrameLoadListener listener)
	{
		this.context = context;
		this.resId = resId;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		final ArrayList<BannerAnimator.Frame> list = new ArrayList<BannerAnimator.Frame>();
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				switch (type) {
					case 0: // START_DOCUMENT
						break;
					case 2: // START_TAG
						if (!parser.getName().equals("item")) break;
						byte[] data = null;
						// Unlike playAnimation, each item defaults to 1000 ms when its duration
						// attribute is missing or unparsable.
						int duration = 1000;
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							if (parser.getAttributeName(i).equals("drawable")) {
								// This local resId shadows the field. It holds the frame's raw
								// resource id, taken from the '@'-prefixed reference.
								int resId = Integer.parseInt(parser.getAttributeValue(i).substring(1));
								data = IOUtils.toByteArray(context.getResources().openRawResource(resId));
							}
							else if (parser.getAttributeName(i).equals("duration")) {
								duration = parser.getAttributeIntValue(i, 1000);
							}
						}
						BannerAnimator.Frame frame = new BannerAnimator.Frame();
						frame.data = data;
						frame.duration = duration;
						list.add(frame);
				}
			}
		}
		catch (IOException e) {
		    e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Posting to the main looper lets the listener touch views and create Handlers there.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoaded(list);
				}
			}
		});
	}
}

/*
 * Works only in the debug domain, when storage is available and a file named bdp_debug.xml exists
 * at the storage root. It reads that XML and overrides endpoint values in SdkConstants. PASSPORT,
 * PAY and TASK elements, matched without regard to case, set activeApiUrl, activeFallbackUrl and
 * apiUrl, and each value is logged. If any condition is not met, the method returns and changes
 * nothing.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.util.Xml;

import com.baidu.platformsdk.BDPlatformSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DebugConfigLoader {
    public static void loadDebugConfig(Context context) {
        if (SdkConstants.domain != BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            return;
        }
        if (!StorageUtil.isStorageAvailable()) {
            return;
        }
        StringBuilder sb = new StringBuilder(StorageUtil.getStorageRoot());
        sb.append(File.separator).append("bdp_debug.xml");
        File debugSettingFile = new File(sb.toString());
        if (!debugSettingFile.exists()) {
            return;
        }

        InputStream stream = null;
        try {
            stream = new FileInputStream(debugSettingFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("PASSPORT")) {
                            // nextText leaves the parser on this element's end tag, so the
                            // parser.next call at the bottom of the loop carries on after it.
                            SdkConstants.activeApiUrl = parser.nextText();
                            Logger.log(DebugConfigLoader.class.getSimpleName(), "PASSPORT:" + SdkConstants.activeApiUrl);
                        } else if (parser.getName().equalsIgnoreCase("PAY")) {
                            SdkConstants.activeFallbackUrl = parser.nextText();
                            Logger.log(DebugConfigLoader.class.getSimpleName(), "PAY:" + SdkConstants.activeFallbackUrl);
                        } else if (parser.getName().equalsIgnoreCase("TASK")) {
                            SdkConstants.apiUrl = parser.nextText();
                            Logger.log(DebugConfigLoader.class.getSimpleName(), "TASK:" + SdkConstants.apiUrl);
                        }
                        // Set on every start tag, including the root and unknown tags, so any file
                        // with at least one element turns debug mode on.
                        SdkConstants.debugMode = true;
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

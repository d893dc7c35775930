/*
 * Determines the app's channel id and caches it in a small private file. refresh must run before
 * getChannel returns anything but an empty string: it loads the cached value, then reads the id
 * from an XML entry inside the installed APK, and adopts and rewrites the APK value when it is
 * non-empty and differs. The cache matters only when the APK entry is missing or yields nothing.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelManager2 {
    /**
     * Name of the file in the app's private files directory that caches the channel.
     */
    private static final String channelFileName = "bdp_channel";
    /**
     * Zip entry path looked up inside the APK that holds the channel XML.
     */
    private static final String channelEntryPath = "META-INF/" + "BDPChannelID.xml";

    private String channel;

    public void refresh(Context ctx) {
        channel = readChannelFile(ctx);
        String temp = readApkChannel(ctx);
        // A null or empty APK value keeps the cached one, and an equal value skips the write.
        if (!TextUtils.isEmpty(temp) && !temp.equals(channel)) {
            channel = temp;
            writeChannelFile(ctx, channel);
        }
    }

    public String getChannel(Context ctx) {
        // The field is null only before the first refresh, so callers get an empty string instead.
        return channel == null ? "" : channel;
    }

    /**
     * Returns an empty string when the file doesn't exist or can't be read.
     */
    private static String readChannelFile(Context ctx) {
        String content = "";
        InputStream is = null;
        try {
            is = ctx.openFileInput(channelFileName);
            content = readStream(is);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return content;
    }

    private static String readStream(InputStream is) {
        String content = "";
        try {
            // Takes a single read of at most 256 bytes, so longer content is cut off; an empty
            // stream makes read return -1, the String constructor throws, and the empty default is
            // kept.
            byte[] bytes = new byte[256];
            int len = is.read(bytes);
            content = new String(bytes, 0, len, "utf-8");
            content = content.trim();
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    private static String readApkChannel(Context ctx) {
        String channel = null;
        InputStream is = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            String apkPath = pi.applicationInfo.sourceDir;
            File apkFile = new File(apkPath);
            // Opens the installed APK as a zip archive to reach the channel entry; when the entry
            // is absent, the method returns null.
            ZipFile zf = new ZipFile(apkFile);
            ZipEntry entry = zf.getEntry(channelEntryPath);

            if (entry != null) {
                is = zf.getInputStream(entry);
                channel = parseChannelXml(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return channel;
    }

    private static boolean writeChannelFile(Context ctx, String channel) {
        boolean ok = true;
        try {
            // Mode 0 is Context.MODE_PRIVATE, so the file is replaced rather than appended to and
            // stays private to this app. Any failure just yields false, which refresh ignores.
            FileOutputStream fos = ctx.openFileOutput(channelFileName, 0);
            fos.write(channel.getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            ok = false;
        } catch (IOException e) {
            ok = false;
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    private static String parseChannelXml(InputStream is) {
        String channel = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            parser.setInput(reader);
            int eventType = parser.getEventType();
            // Walks the parse events until the first start tag named chl (in any case) and returns
            // its trimmed text; with no such tag, or on a parse or read error, the result is the
            // empty string.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if ("chl".equalsIgnoreCase(tag)) {
                            channel = parser.nextText();
                            channel = channel.trim();
                            return channel;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            return channel;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return channel;
    }

}

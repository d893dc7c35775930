/*
 * Checks whether a helper app is present with the expected label, and installs it from an APK
 * bundled in the assets. The install copies the asset into app-private files storage, then passes
 * a file URI to the system package installer through an ACTION_VIEW intent.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Holds the same helper-detection and install logic as DeviceInfo. Changes to one copy should be
 * mirrored in the other.
 */
public class BdGameHelper {
    public static boolean isBdGameHelperInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Finding the package alone is not enough. Its label must also match the
            // dk_bdgame_helper resource, or this returns false.
            packageInfo = context.getPackageManager().getPackageInfo("com.baidu.platformsdk.wxpay", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo != null) {
            String bdGameHelper = context.getResources().getString(ResourceUtil.getStringId(context, "dk_bdgame_helper"));
            String name = (String) packageInfo.applicationInfo.loadLabel(context.getPackageManager());
            if (name.equals(bdGameHelper)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean installBdGameHelper(Context context) {
        try {
            InputStream myInput = context.getAssets().open("BDGameSDK_game_help.apk");
            // This points at the same path that openFileOutput writes to, because both resolve the
            // same name under getFilesDir. It is only used to build the URI.
            File outfile = new File(context.getFilesDir(), "BDGameSDK_game_help.apk");

            // MODE_WORLD_READABLE throws a SecurityException from Android N onward. Below N,
            // world-readable lets the installer process read the copied file.
            FileOutputStream myOutput = context.openFileOutput("BDGameSDK_game_help.apk",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int length;
            // Writing only length bytes keeps the last, partial chunk from adding stale buffer
            // bytes to the APK.
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + outfile.getAbsolutePath()), "application/vnd.android.package-archive");
            context.startActivity(intent);
            // True means the installer screen was launched, not that the install succeeded. Any
            // exception during the copy or launch returns false.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }
}

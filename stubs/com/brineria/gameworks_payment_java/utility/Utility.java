// Stand-in for the game payment framework (not the maker's code): the statics the plug-in calls.
package com.brineria.gameworks_payment_java.utility;

import android.app.Activity;
import android.os.Build;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Scanner;
import java.util.zip.CRC32;

public class Utility {
    public static String ReadTextFileFromAssets(Activity activity, String name) {
        try (Scanner scanner = new Scanner(activity.getAssets().open(name), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T JsonDeserialize(String text, Class<T> type) {
        return new Gson().fromJson(text, type);
    }

    /** A stable id of this device: the CRC of its Build fields. */
    public static String GetFakeDeviceCRC() {
        CRC32 crc = new CRC32();
        crc.update((Build.BRAND + Build.DEVICE + Build.MODEL + Build.FINGERPRINT).getBytes());
        return Long.toString(crc.getValue());
    }
}

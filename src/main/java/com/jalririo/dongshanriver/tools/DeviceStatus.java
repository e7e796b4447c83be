/*
 * Returns a device identifier. On Android 10 and later it is the ANDROID_ID. Below that, it is the
 * telephony device ID when READ_PHONE_STATE has been granted, falling back to ANDROID_ID when that
 * ID is null, and an empty string when the permission is missing.
 */
package com.jalririo.dongshanriver.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class DeviceStatus {

    public static String getUniqueID(Context context)
    {
        String result = "";
        // From Android 10, getDeviceId is limited to privileged apps, so the secure-settings ID is
        // used there instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED)
            {
                if(tManager.getDeviceId() != null)
                    result = tManager.getDeviceId();
                else 
                    result = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
            } else  {
                result = "";
            }
        }
        return result;
    }

}

/*
 * Builds endpoint URLs for a status API whose root depends on the server base string held in the
 * app's resources. newInstance returns null for a null context. Otherwise the root is chosen once
 * at construction, and each getter appends a fixed path to it.
 */
package com.jalririo.dongshanriver.tools;

import android.content.Context;

import com.jalririo.dongshanriver.BuildConfig;
import com.jalririo.dongshanriver.R;

public class IyuApiController {
    private Context context;
    private String root;

    private IyuApiController(Context contextz) {
        context = contextz;
        this.initRoot();
    }

    public static IyuApiController newInstance(Context contextz) {
        if (contextz != null) {
            return new IyuApiController(contextz);
        }
        return null;
    }

    private void initRoot() {
        String iyuDomain = context.getResources().getString(R.string.Server_URL);
        root = context.getResources().getString(R.string.iyu_api_url_test);
        // Only these two exact base strings, which differ just in scheme, select the official
        // root, and any other value keeps the test root.
        if(iyuDomain.equals("http://www.listing-portal.example/app/") || iyuDomain.equals("https://www.listing-portal.example/app/")){
            root = context.getResources().getString(R.string.iyu_api_url_official);
        }
    }

    public String getRootURL() {
        return root;
    }

    public String getServiceStatusURL() {
        String packageName=context.getApplicationContext().getPackageName();
        return root + "check/webapp-status/json/name=" + packageName;
    }

    public String getCommonStatusURL() {
        // Unlike getServiceStatusURL, this uses a fixed name rather than the runtime package name,
        // and appends the build's version code and platform.
        return root + "check/common/json/name=com.jalririo.dongshanriver" + "&" + "version=" + String.valueOf(BuildConfig.VERSION_CODE) + "&" + "platform=android";
    }

    public String getObjectCountURL() {
        return root + "check/obj-data-sum/json";
    }
}

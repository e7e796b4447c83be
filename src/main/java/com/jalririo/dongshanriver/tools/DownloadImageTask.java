/*
 * Downloads an image on a background thread from the first URL given to execute and decodes it
 * into a Bitmap. On the UI thread it puts the Bitmap into the ImageView given at construction,
 * first passing it through Utils.getRoundedCornerBitmap with 5.0f when roundCorner is set. A
 * failed download, or data that cannot be decoded, yields null and leaves the ImageView as it was.
 */
package com.jalririo.dongshanriver.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    boolean roundCorner;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
        this.roundCorner = false;
    }

    public DownloadImageTask(ImageView bmImage, boolean roundCorner)
    {
        this.bmImage = bmImage;
        this.roundCorner = roundCorner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first argument is used; any further URLs are ignored.
        String urlDisplay = urls[0];
        Bitmap bm = null;
        try {
            InputStream in = new URL(urlDisplay).openStream();
            bm = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", e.toString());
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result, from an exception or data that decodeStream cannot decode, skips the
        // update entirely.
        if(result != null)
        {
            Bitmap im = result;
            if(roundCorner)
                im = Utils.getRoundedCornerBitmap(result,5.0f);
            bmImage.setImageBitmap(im);
        }
    }
}

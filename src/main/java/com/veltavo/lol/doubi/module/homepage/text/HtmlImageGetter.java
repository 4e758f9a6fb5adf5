/*
 * Supplies images for Html.fromHtml, caching each one on external storage under the package name,
 * in a file named by the MD5 of its URL plus the text after its last dot. A cached file that
 * decodes is returned at once, scaled; otherwise a PlaceholderDrawable showing main_back is
 * returned and a DownloadImageTask fetches, saves and decodes the image. On success the task puts
 * the new drawable inside the same placeholder and re-sets the TextView's text so the span is
 * drawn again. Sizes in both paths are intrinsic size times 5 times screenWidth, divided by
 * baseWidth.
 */
package com.veltavo.lol.doubi.module.homepage.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.androidplus.util.Md5Util;
import com.veltavo.lol.doubi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HtmlImageGetter implements Html.ImageGetter {

    private TextView textView;
    private Context context;
    private int screenWidth;
    /**
     * Reference width for scaling. Example: a 200px-wide image on a 720px screen gets
     * 200*5*720/1080 = 666 (integer division), and on a 1080px screen 1000.
     */
    private static int baseWidth = 1080;

    public HtmlImageGetter(Context ctx, TextView txtView,int screenWidth){
        this.context = ctx;
        this.textView = txtView;
        this.screenWidth = screenWidth;
    }

    @Override
    public Drawable getDrawable(String imageUrl) {
        Drawable resultDrawable = null;
        // The same URL always maps to the same file name, so a second request for it finds the
        // cached copy.
        String imageName = Md5Util.md5(imageUrl);
        String  savePath = Environment.getExternalStorageDirectory().toString();
        String[] sp = imageUrl.split("\\.");
        // The suffix is everything after the last '.', e.g. "png" for ".../a.png"; a URL with no
        // dot yields the whole URL as the suffix.
        String imageSuffix = sp[sp.length-1];
        String path = savePath + "/" + context.getPackageName() + "/" + imageName + "." + imageSuffix;

        File isImg = new File(path);

        if ( isImg.exists() ) {
            resultDrawable = Drawable.createFromPath(path);
        }
        // a cached file that does not decode is fetched again
        if ( resultDrawable != null ) {
            resultDrawable.setBounds(0, 0,( resultDrawable.getIntrinsicWidth()*5 * screenWidth )/ baseWidth,  ( resultDrawable.getIntrinsicHeight()*5 * screenWidth)/ baseWidth);
            textView.setText( textView.getText() );
        }
        else {
            Resources res = context.getResources();
            // main_back is what the text shows until the download finishes, and it stays there if
            // the download fails.
            Drawable defaultImg = res.getDrawable(R.drawable.main_back);
            PlaceholderDrawable placeholder = new PlaceholderDrawable(defaultImg);
            resultDrawable = placeholder;
            DownloadImageTask task = new DownloadImageTask(placeholder);
            // Argument order is path then URL, matching args[0] and args[1] in doInBackground.
            task.execute(path,imageUrl);
        }

        return resultDrawable;
    }

    /**
     * Draws whatever drawable it currently wraps, so swapping the inner drawable changes the
     * picture already placed in the text without parsing the HTML again.
     */
    public class PlaceholderDrawable extends BitmapDrawable {
        private Drawable drawable;

        public PlaceholderDrawable(Drawable defaultImage) {
            setDrawable(defaultImage);
        }

        private void setDrawable(Drawable defaultImage) {
            this.drawable = defaultImage;
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }

    /**
     * Runs the download off the UI thread and returns either the decoded image or the placeholder
     * itself as a failure marker.
     */
    private class DownloadImageTask extends AsyncTask<String, Long, Drawable> {

        private PlaceholderDrawable placeholder;

        public DownloadImageTask(PlaceholderDrawable placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        protected Drawable doInBackground(String ... args) {

            String path = args[0];
            String internetImgUrl = args[1];
            Drawable image = null;

            InputStream is = null;
            try {
                HttpUriRequest request = new HttpGet(internetImgUrl);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(request);

                // only an image the server found is saved
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The whole body is buffered in memory before it is copied to the cache file.
                    BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(response.getEntity());
                    is = bufferedEntity.getContent();
                }

            }catch (Exception exception)
            { //如果暫時斷網可能會跳Exception
                if(null != is){
                    try {
                        is.close();
                    } catch (Exception ex) {}
                }
            }
            // is stays null when the status was not 200 or the request threw, and the placeholder
            // is returned.
            if(null != is) {
                try {
                    File img = new File(path);
                    String parentDir = img.getParent();
                    File f = new File(parentDir);
                    // Creates the package folder on external storage the first time an image is
                    // saved.
                    if(!f.exists()){
                        f.mkdirs();
                    }
                    img.createNewFile();
                    FileOutputStream fos = new FileOutputStream(img);
                    byte[] buffer = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the body.
                    while((len = is.read(buffer)) != -1){
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();

                    // Decodes from the saved file; if decoding returns null, setBounds throws, and
                    // the catch below returns the placeholder.
                    image = Drawable.createFromPath(path);
                    image.setBounds(0, 0,( image.getIntrinsicWidth()*5 * screenWidth )/ baseWidth, ( image.getIntrinsicHeight()*5 *screenWidth)/ baseWidth);
                }catch(Exception e){
                    // Any failure while writing or decoding returns the placeholder, which
                    // onPostExecute ignores.
                    image = placeholder;
                }
            }else{
                image = placeholder;
            }

            return image;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // a failed download returns the placeholder itself, which must not wrap itself
            if(null == drawable || drawable == placeholder)
            {
            }else{
                // Runs on the UI thread, after doInBackground, and puts the downloaded image
                // inside the placeholder the text already holds.
                placeholder.setDrawable(drawable);
                // the span is sized by the placeholder's bounds, which start empty
                placeholder.setBounds(drawable.getBounds());
                // Re-setting the same text makes the TextView lay out again with the new bounds.
                textView.setText( textView.getText() );
            }
        }
    }
}

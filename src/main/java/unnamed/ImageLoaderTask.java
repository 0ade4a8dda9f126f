/*
 * Downloads one image off the main thread: doInBackground fetches and decodes the bitmap, then
 * onPostExecute runs on the main thread and passes a non-null result to the view, then the
 * listener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at a URL, shows it in the view and hands it to the listener. A failed load
 * leaves the view as it was and gives the listener nothing.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

    public interface LoadListener {
        void onLoaded(Bitmap bitmap);
    }

    public final ImageView imageView;
    public final LoadListener listener;

    public ImageLoaderTask(ImageView imageView, LoadListener listener) {
        this.imageView = imageView;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL is read; calling with none throws inside the try and returns
            // null.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // A connect or read stalled for 30 seconds throws and ends as null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            // decodeStream gives null for data that is not an image, handled like a failed
            // download.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Either target may be null and is then skipped.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onLoaded(bitmap);
        }
    }
}

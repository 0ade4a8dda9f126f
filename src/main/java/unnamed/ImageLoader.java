/*
 * Loads images from URLs into ImageViews using a memory cache, an optional file cache and a pool
 * of five worker threads. The display methods record in imageViews which URL each view last asked
 * for. They then show a cached bitmap at once, or show a placeholder while a BitmapLoader
 * downloads on the pool. The loader and the BitmapDisplayer it posts to the UI thread both call
 * isViewReused, so a recycled view never receives an older URL's image.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.rennobex.hd.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public FileCache fileCache;
    public MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views be collected, and the map is synchronized because worker threads read it
     * while display calls write it.
     */
    public Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    public ExecutorService executorService;

    public ImageLoader(Context context) {
        this.fileCache = new FileCache(context);
        // At most five downloads run at once; further ones wait in the pool's queue.
        this.executorService = Executors.newFixedThreadPool(5);
    }

    public void displayImage(String url, ImageView imageView) {
        // The URL must be recorded before a loader starts, because the loader's reuse check
        // compares against it.
        this.imageViews.put(imageView, url);
        Bitmap bitmap = this.memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        this.executorService.submit(new BitmapLoader(p, false));
        // A worker that finishes early posts its bitmap to the UI thread, where it runs after this
        // call and so replaces the placeholder.
        imageView.setImageResource(R.drawable.default_icon);
    }

    public void displayImageCached(String url, ImageView imageView, boolean cached) {
        this.imageViews.put(imageView, url);
        Bitmap bitmap = this.memoryCache.get(url);
        // On a memory miss the file cache is read on the calling thread whatever the cached flag
        // says; the flag only decides whether a later download is saved.
        if (bitmap == null) {
            // Cached files are named by the hash of their URL
            File file = new File(this.fileCache.cacheDir, String.valueOf(url.hashCode()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A bitmap decoded from file is shown directly without entering the memory cache; a
            // missing or undecodable file gives null and falls through to a download.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        this.executorService.submit(new BitmapLoader(p, cached));
        imageView.setImageResource(R.drawable.default_icon);
    }

    public void cleanCache(ArrayList<String> urls) {
        // Delete every cached file that does not belong to one of the given URLs
        ArrayList<String> keptNames = new ArrayList<>();
        for (String url : urls) {
            // Kept names are formed the way displayImageCached names its files, from
            // url.hashCode().
            keptNames.add(String.valueOf(url.hashCode()));
        }
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        File[] files = this.fileCache.cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!keptNames.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Pairs a request's URL with its target view; isViewReused compares against this URL.
     */
    public class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    public class BitmapLoader implements Runnable {
        public PhotoToLoad photoToLoad;
        public boolean shouldCache;

        public BitmapLoader(PhotoToLoad photoToLoad, boolean shouldCache) {
            this.photoToLoad = photoToLoad;
            this.shouldCache = shouldCache;
        }

        @Override
        public void run() {
            // Skipping the download when the view was already rebound avoids fetching an image
            // nobody will see.
            if (!ImageLoader.this.isViewReused(this.photoToLoad)) {
                Bitmap bmp = ImageLoader.this.getBitmap(this.photoToLoad.url, this.shouldCache);
                if (bmp != null) {
                    // The bitmap is cached even if the view turns out to be reused, so the next
                    // request for this URL hits memory.
                    ImageLoader.this.memoryCache.cache.put(this.photoToLoad.url, new SoftReference<>(bmp));
                    // The view's context must be an Activity, because the cast is how the result
                    // reaches the UI thread.
                    if (!ImageLoader.this.isViewReused(this.photoToLoad)) {
                        ((Activity) this.photoToLoad.imageView.getContext()).runOnUiThread(new BitmapDisplayer(bmp, this.photoToLoad));
                    }
                }
            }
        }
    }

    /**
     * Returns the memory-cached bitmap, or downloads one with 30-second connect and read timeouts
     * while following redirects. Any exception is printed and the method returns null; an opened
     * connection is disconnected in finally.
     */
    private Bitmap getBitmap(String url, boolean fileCached) {
        Bitmap bitmap = this.memoryCache.get(url);
        if (bitmap == null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                InputStream inputStream = connection.getInputStream();
                Bitmap downloaded = BitmapFactory.decodeStream(inputStream);
                if (fileCached) {
                    this.fileCache.save(url, downloaded);
                }
                inputStream.close();
                this.memoryCache.cache.put(url, new SoftReference<>(downloaded));
                bitmap = downloaded;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return bitmap;
    }

    /**
     * A view counts as reused when its entry is gone or now names another URL; for example, a row
     * rebound from URL A to B makes a pending load of A report true.
     */
    public boolean isViewReused(PhotoToLoad photoToLoad) {
        String tag = this.imageViews.get(photoToLoad.imageView);
        return tag == null || !tag.equals(photoToLoad.url);
    }

    public class BitmapDisplayer implements Runnable {
        public Bitmap bitmap;
        public PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
            this.bitmap = bitmap;
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // The check runs again on the UI thread because the view may have been rebound between
            // posting and running.
            if (!ImageLoader.this.isViewReused(this.photoToLoad)) {
                if (this.bitmap != null) {
                    this.photoToLoad.imageView.setImageBitmap(this.bitmap);
                } else {
                    this.photoToLoad.imageView.setImageResource(R.drawable.default_icon);
                }
            }
        }
    }

    /**
     * Downloads each image into the memory and file caches on the calling thread, so that screens
     * show them later without a fresh download.
     */
    public void preloadImages(ArrayList<String> urls) {
        // Runs synchronously on the caller's thread, one URL after another, and asks getBitmap to
        // save each download to the file cache; a failing URL is printed there and the loop goes
        // on.
        for (String url : urls) {
            getBitmap(url, true);
        }
    }
}

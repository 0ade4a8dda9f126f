package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloaded images on disk, in the app's cache folder, one file per URL named by the URL's hash.
 */
public class FileCache {
    public final File cacheDir;

    public FileCache(Context context) {
        // An images folder under the app cache directory, which the system may clear.
        cacheDir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is ignored; a folder that already exists is fine.
        cacheDir.mkdirs();
    }

    public void save(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            // The file name is the URL's hashCode in decimal, such as -1234 for a negative hash.
            // Saving the same URL again overwrites the file.
            FileOutputStream out = new FileOutputStream(new File(cacheDir, String.valueOf(url.hashCode())));
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

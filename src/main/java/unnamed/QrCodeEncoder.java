/*
 * toBitmap asks zxing's QRCodeWriter for a square module matrix of dimension pixels per side,
 * copies each cell into an ARGB pixel array and returns the array as a bitmap. bundle and type are
 * stored but not read by toBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws text as a square QR code (zxing), black modules on white.
 */
public class QrCodeEncoder {
    public final String contents;
    public final Bundle bundle;
    public final String type;
    public final int dimension;

    public QrCodeEncoder(String contents, Bundle bundle, String type, int dimension) {
        this.contents = contents;
        this.bundle = bundle;
        this.type = type;
        this.dimension = dimension;
    }

    public Bitmap toBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are row-major, so cell (x, y) lands at y * width + x; for example, with width
        // 200, cell (5, 2) is index 405.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

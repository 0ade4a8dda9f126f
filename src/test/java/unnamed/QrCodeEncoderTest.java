/*
 * Encodes a JSON text as a QR bitmap, then reads it back with ZXing's decoder, so the round trip
 * proves the text survives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV home screen's QR code, which a phone reads to learn the TV's id and the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeEncoderTest {
    @Test
    public void codeOfTheRequestedSizeReadsBackAsTheText() throws Exception {
        String text = "{\"id\":12,\"user\":\"AC-4411\"}";
        // The last argument is the edge length, and the bitmap must come out exactly 300 by 300.
        Bitmap bitmap = new QrCodeEncoder(text, null, "TEXT_TYPE", 300).toBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        assertEquals(300, width);
        assertEquals(300, height);
        // The ARGB pixels become a luminance image, which HybridBinarizer turns into black and
        // white for QRCodeReader; decoding the identical text shows no character was lost.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}

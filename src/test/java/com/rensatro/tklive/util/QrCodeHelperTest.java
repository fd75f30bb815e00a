/*
 * Generates QR bitmaps with QrCodeHelper and reads them back with ZXing's QRCodeReader. A test
 * passes only if the image has the requested size or logo and also decodes to the same text.
 * NATIVE graphics mode makes Robolectric render real pixels, which the decoder needs.
 */
package com.rensatro.tklive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeHelperTest {
    private static final String LINK = "https://h5.example/live/share?room=7&name=周末直播";

    /**
     * Copies the ARGB pixels row by row, with stride w, into an RGBLuminanceSource.
     * HybridBinarizer turns them into black and white for the reader.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void qrCodeOfTheRequestedSizeReadsBackAsTheText() throws Exception {
        Bitmap qr = QrCodeHelper.createQrCode(LINK, 300);
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        assertEquals(LINK, decode(qr));
        // Empty text yields null instead of a bitmap.
        assertNull(QrCodeHelper.createQrCode("", 300));
    }

    @Test
    public void colouredQrCodeWithALogoInTheMiddleStillReads() throws Exception {
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap qr = QrCodeHelper.createColoredQrCode(LINK, 300, Color.rgb(0x1A, 0x3A, 0x8E), logo);
        // Pixel (150, 150) is the centre of the 300 px code, and it is the logo's red, so the logo
        // is drawn over the middle yet the code still decodes.
        assertEquals(Color.RED, qr.getPixel(150, 150));
        assertEquals(LINK, decode(qr));
    }
}

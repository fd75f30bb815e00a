/*
 * Builds square QR code bitmaps with ZXing and can stamp a logo in the middle. The two simpler
 * entry points both pass through to createColoredQrCode. It encodes the text, paints dark modules
 * in the given color and light ones white, and hands the result to overlayCenterBitmap when a logo
 * is given. Empty text or an encoding failure yields null.
 */
package com.rensatro.tklive.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public final class QrCodeHelper {

    /**
     * Gives null for a missing or zero-sized QR bitmap, or when drawing throws; gives the QR
     * bitmap unchanged for a missing or zero-sized logo.
     */
    private static Bitmap overlayCenterBitmap(Bitmap qrBitmap, Bitmap logoBitmap) {
        if (qrBitmap == null) return null;
        if (logoBitmap == null) return qrBitmap;
        int width = qrBitmap.getWidth();
        int height = qrBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        if (width == 0 || height == 0) return null;
        if (logoWidth == 0 || logoHeight == 0) return qrBitmap;
        // Sizes the logo to a fifth of the QR width. For a 500 px QR and a 200 px logo, 500/5/200
        // = 0.5, so it draws 100 px wide, with height scaled the same.
        float scaleFactor = width * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Scaling about the centre keeps the logo, placed next at its unscaled centred spot,
            // centred after scaling.
            canvas.scale(scaleFactor, scaleFactor, width / 2f, height / 2f);
            float left = (width - logoWidth) / 2f;
            float top = (height - logoHeight) / 2f;
            canvas.drawBitmap(logoBitmap, left, top, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    public static Bitmap createQrCode(String str, int widthPix) {
        return createQrCodeWithLogo(str, widthPix, null);
    }

    public static Bitmap createColoredQrCode(String str, int widthPix, @ColorInt int color, Bitmap logoBitmap) {
        try {
            if (TextUtils.isEmpty(str)) return null;

            //配置参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);  // 返回高精度二维码
            //设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 2); //default is 4
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = (new QRCodeWriter()).encode(str, BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
            // Row-major buffer: pixel (x, y) sits at y * widthPix + x, matching the stride passed
            // to setPixels.
            int[] pixels = new int[widthPix * widthPix];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
            for (int y = 0; y < widthPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = color;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用RGB_565内存能小一半
            Bitmap bitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);

            if (logoBitmap != null)
                return overlayCenterBitmap(bitmap, logoBitmap);
            else
                return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap createQrCodeWithLogo(String str, int widthPix, Bitmap logoBitmap) {
        // Plain codes use black for dark modules.
        return createColoredQrCode(str, widthPix, Color.BLACK, logoBitmap);
    }
}

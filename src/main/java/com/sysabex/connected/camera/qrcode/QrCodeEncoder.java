/*
 * Turns a string into a black-and-white bitmap through the ZXing writer, using the format named in
 * the constructor and a square size request.
 */
package com.sysabex.connected.camera.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text into a square barcode bitmap of the given format and size.
 */
public class QrCodeEncoder {
    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    /**
     * Only plain text is encoded here ("TEXT_TYPE"), so the bundle and the type are not read.
     */
    public QrCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.contents = data;
        // An unknown format name makes valueOf throw IllegalArgumentException here, not at encode
        // time.
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The width and height are read back from the matrix, not assumed equal to dimension.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: with width 200, the point x=3, y=2 lands at index 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

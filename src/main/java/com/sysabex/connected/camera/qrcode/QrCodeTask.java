package com.sysabex.connected.camera.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.sysabex.connected.camera.util.AppLog;

import java.lang.ref.WeakReference;

/**
 * Helper class for generating QR code bitmaps asynchronously.
 */
public abstract class QrCodeTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so a running task does not keep the context alive; if it has been collected,
     * generation yields null.
     */
    private WeakReference<Context> contextRef;

    /**
     * Generates the QR code bitmap in the background.
     * 
     * @param mData
     *            The data that should be embedded in the QR code.
     * @return The generated QR code as a bitmap.
     */
    @Override
    protected Bitmap doInBackground(String... mData) {
        return generateQrCode(mData);
    }

    /**
     * Passes the generated bitmap on to {@link #deliverBitmap(Bitmap)}.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }

    public QrCodeTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Generates the QR code bitmap.
     * 
     * @param mData
     *            The data to be embedded within the QR code.
     * @return The generated QR code as a bitmap.
     */
    protected Bitmap generateQrCode(String... mData) {
        Bitmap result = null;
        Context context = contextRef.get();
        if (context != null) {
            // Only the first argument is encoded and the rest are ignored; executing with no
            // arguments throws.
            String data = mData[0];
            // 300 dp in pixels for this screen, e.g. 600 px at density 2.0; the cast drops any
            // fraction.
            float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources()
                    .getDisplayMetrics());
            QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(data, null, "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(), (int) dimension);

            try {
                // An encoding failure is logged and leaves the result null, which deliverBitmap
                // turns into onGenerationFailed.
                result = qrCodeEncoder.encodeAsBitmap();
            } catch (WriterException e) {
                AppLog.logException(e);
            }
        }
        return result;
    }

    /**
     * This method is called when the AsyncTask finishes its work (generating
     * the QR code).
     * 
     * @param result
     *            The generated bitmap
     */
    protected void deliverBitmap(Bitmap result) {
        // Null means either the context was gone or encoding failed.
        if (result == null) {
            onGenerationFailed();
        } else {
            onBitmapReady(result);
        }
        super.onPostExecute(result);
    }

    /**
     * Derived classes should implement this to pass on the generated QR code
     * 
     * @param bitmap
     *            The generated QR code as a bitmap.
     */
    abstract public void onBitmapReady(Bitmap bitmap);

    /**
     * Called if no QR code bitmap could be generated.
     */
    abstract public void onGenerationFailed();
}

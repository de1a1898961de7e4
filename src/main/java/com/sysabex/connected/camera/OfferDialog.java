/*
 * Untitled dialog that cannot be cancelled and shows the offer layout with a close button. Close
 * dismisses the dialog and then notifies the optional listener.
 */
package com.sysabex.connected.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.connected.camera.util.FontManager;

public final class OfferDialog extends Dialog {

    private FontManager fontManager;
    private View.OnClickListener closeListener;

    /**
     * The dialog is built with cancelable false and no cancel listener. The listener is stored
     * afterwards, which still works because the click handler reads the field only when clicked.
     */
    public OfferDialog(Context context, View.OnClickListener closeListener) {
        this(context, false, null);
        this.closeListener = closeListener;
    }

    protected OfferDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        fontManager = FontManager.getInstance(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_dialog_offer);

        final Button closeButton = (Button) findViewById(R.id.button_custom_dialog_close);
        closeButton.setTypeface(fontManager.getRegularFont());
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Callers may pass null and get a plain dismiss.
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });

        TextView textInfo = (TextView) findViewById(R.id.text_info);
        textInfo.setTypeface(fontManager.getRegularFont());
    }

}

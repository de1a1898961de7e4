/*
 * Dialog that cannot be cancelled and offers one camera, identified by its MAC id, an upgrade at
 * the price from the given offer. Both buttons first store the MAC id in preferences if "do not
 * show again" is checked, then dismiss. The add button then opens OfferCameraListActivity with the
 * MAC id in the "CAMERA_MACID" extra, while the close button calls the listener passed to the
 * public constructor.
 */
package com.sysabex.connected.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysabex.connected.camera.model.Offer;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.FontManager;

public final class UpgradeDialog extends Dialog {

    private FontManager fontManager;
    /**
     * Assigned after both click handlers are created; they read it only when clicked, by which
     * time it is set.
     */
    private CheckBox doNotShowAgain;

    private View.OnClickListener closeListener;

    public UpgradeDialog(Context context, final Offer offer, final String macId, View.OnClickListener closeListener) {
        this(context, false, null, offer, macId);
        // The listener must not be null, because the close handler calls it unconditionally.
        this.closeListener = closeListener;
    }

    protected UpgradeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, final Offer offer,
                            final String macId) {
        super(context, cancelable, cancelListener);
        fontManager = FontManager.getInstance(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_dialog_upgrade);

        TextView textPricing = (TextView) findViewById(R.id.text_pricing);
        // The offer must not be null; its price text is shown exactly as returned.
        textPricing.setText(offer.getOfferPrice());

        final Button okButton = (Button) findViewById(R.id.button_custom_dialog_add);
        okButton.setTypeface(fontManager.getRegularFont());

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The MAC id is saved whether the user accepts or closes, as long as the box is
                // checked.
                if (doNotShowAgain.isChecked()) {
                    AppPreferences.getInstance(getContext()).addMacId(macId);
                }

                dismiss();

                // The MAC id travels as an extra so the opened list knows which camera the offer
                // is for.
                Intent i = new Intent(getContext(), OfferCameraListActivity.class);
                i.putExtra("CAMERA_MACID", macId);
                getContext().startActivity(i);
            }
        });

        final Button closeButton = (Button) findViewById(R.id.button_custom_dialog_close);
        closeButton.setTypeface(this.fontManager.getRegularFont());
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same preference write as the add button, so closing also respects the
                // checkbox.
                if (doNotShowAgain.isChecked()) {
                    AppPreferences.getInstance(getContext()).addMacId(macId);
                }
                dismiss();
                closeListener.onClick(v);
            }
        });

        doNotShowAgain = (CheckBox) findViewById(R.id.check_do_not_show_again);
        doNotShowAgain.setTypeface(fontManager.getRegularFont());

        TextView textInfo = (TextView) findViewById(R.id.text_info);
        textInfo.setTypeface(fontManager.getRegularFont());
    }

}

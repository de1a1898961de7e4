/*
 * Base for the app's screens: it sets up the action bar with a custom title view, applies the
 * app's fonts across the view tree, shows toasts and info dialogs in those fonts, and handles the
 * Up button. onCreate inflates the title view and configures the action bar before a subclass sets
 * its content. onPostCreate runs after the subclass layout exists, so it can give the title view
 * its font, copy the current title into it, install it as the custom view and set fonts on the
 * whole content tree. Subclasses turn all font work off by overriding useCustomTypeface.
 */
package com.sysabex.connected.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.FontManager;

public class BaseActivity extends FragmentActivity {

    /**
     * No client reference is kept here; each call asks CameraApiClient.getInstance with this
     * activity.
     */
    protected CameraApiClient getController() {
        return CameraApiClient.getInstance(this);
    }

    /**
     * Inflated in onCreate. setTitle writes to it directly, so titles can only be set once
     * onCreate has run.
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Window features must be requested before any content is added, so this comes before the
        // subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Once the permanent-menu-key flag reads false, the framework shows the action bar
        // overflow menu even on devices that have a hardware menu key.
        disablePermanentMenuKey();
        getActionBar().setIcon(R.drawable.logo_icon);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
        // The built-in title is hidden because the custom title view shows it instead.
        getActionBar().setDisplayShowTitleEnabled(false);
        setProgressBarIndeterminateVisibility(false);
        // Inflated with no parent, so the layout's root params are ignored; only the TextView with
        // id title is kept and later placed in the action bar.
        titleView = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.textview_item_title, null).findViewById(R.id.title);
    }

    public void showToast(final String pMessage) {
        // The application context is used, so the toast is not tied to this activity's window; the
        // font is applied before it shows.
        final Toast toast = Toast.makeText(this.getApplicationContext(), pMessage, Toast.LENGTH_SHORT);
        applyTypefaceRecursively(toast.getView());
        toast.show();
    }

    public void showToast(int resourceId) {
        final Toast toast = Toast.makeText(this.getApplicationContext(), resourceId, Toast.LENGTH_SHORT);
        applyTypefaceRecursively(toast.getView());
        toast.show();
    }

    /**
     * The private static field is found by reflection. If it is absent or not accessible, the
     * exception is only logged and the menu key setting stays as it was.
     */
    private void disablePermanentMenuKey()
    {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // The field is static, so the object argument plays no part in which value is
                // changed.
                menuKeyField.setBoolean(config, false);

            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Up goes to the parent activity declared for this one, clearing any screens above it,
            // and this activity finishes. CamerasActivity skips this and returns false, so the
            // event stays unconsumed there.
            case android.R.id.home:
                if (!(this instanceof CamerasActivity)) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                    finish();
                    handled = true;
                }
                break;
            default:
                // Every other item is left to the framework's default handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The custom title view mirrors the activity title because the built-in title is hidden.
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By this point the subclass has set its layout, so this content root holds the real
        // screen views.
        View root = getWindow().getDecorView().findViewById(android.R.id.content);

        titleView.setTypeface(FontManager.getInstance(this).getRegularFont());
        titleView.setText(getTitle());
        getActionBar().setCustomView(titleView);

        applyTypefaceRecursively(root);
    }

    /**
     * Hook that subclasses override to return false and skip all font changes.
     */
    protected boolean useCustomTypeface() {
        return true;

    }

    /**
     * SysabexTextView is skipped so it keeps its own font; a plain TextView gets the bold font
     * and its children are not visited.
     */
    protected void applyTypefaceRecursively(View v) {
        // The check runs on every call, including each recursive one, so turning the hook off
        // stops the whole walk.
        if (!useCustomTypeface()) {
            return;
        }
        // Button, EditText and CheckBox are TextView subclasses, so they also get the bold font
        // here.
        if (v instanceof TextView && !(v instanceof SysabexTextView)) {
            TextView tv = (TextView) v;
            tv.setTypeface(FontManager.getInstance(this).getBoldFont());
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypefaceRecursively(group.getChildAt(i));
            }
        }

    }

    /**
     * Code -1 means no "do not show again" box; the callback runs after the dialog closes.
     */
    protected void showInfoDialog(String text, View.OnClickListener callback) {
        showInfoDialog(text, -1, callback);
    }

    /**
     * A dialog with a code has no callback; closing it only records the choice and dismisses.
     */
    protected void showInfoDialog(String text, int code) {
        showInfoDialog(text, code, null);
    }

    private void showInfoDialog(String text, final int code, final View.OnClickListener callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_dialog_info);
        final Button closeButton = (Button) dialog.findViewById(R.id.button_custom_dialog_okke);
        closeButton.setTypeface(FontManager.getInstance(getApplicationContext()).getRegularFont());

        final CheckBox doNotShowAgain = (CheckBox) dialog
                .findViewById(R.id.check_do_not_show_again);
        doNotShowAgain.setTypeface(FontManager.getInstance(getApplicationContext()).getRegularFont());

        TextView textInfo = (TextView) dialog.findViewById(R.id.text_info);
        textInfo.setText(text);
        textInfo.setTypeface(FontManager.getInstance(getApplicationContext()).getRegularFont());

        // Without a code there is nothing to record, so the checkbox is hidden.
        if (code == -1) {
            doNotShowAgain.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onClick(v);
                    }
                }
            });
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Example: with code 11 and the box checked, markSettingsInfoSeen runs and the
                    // dialog is then dismissed. With a code that has no case, such as 15, the
                    // dialog only dismisses.
                    if (doNotShowAgain.isChecked()) {
                        // the code tells which info dialog is not to be shown again
                        switch (code) {
                            case 10:
                                AppPreferences.getInstance(getApplicationContext()).markCamerasInfoSeen();
                                break;
                            case 11:
                                AppPreferences.getInstance(getApplicationContext()).markSettingsInfoSeen();
                                break;
                            case 12:
                                AppPreferences.getInstance(getApplicationContext()).markSetupInfoSeen();
                                break;
                            case 13:
                                AppPreferences.getInstance(getApplicationContext()).markRecordsInfoSeen();
                                break;
                            case 14:
                                AppPreferences.getInstance(getApplicationContext()).markAlarmsInfoSeen();
                                break;
                            case 16:
                                AppPreferences.getInstance(getApplicationContext()).markSetupWifiAgainSeen();
                                break;

                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        // An activity that is finishing is losing its window, so the dialog is not shown at all.
        if (!isFinishing()) {
            dialog.show();
        }
    }

}

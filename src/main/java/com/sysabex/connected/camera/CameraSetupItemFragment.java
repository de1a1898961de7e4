/*
 * Shows one page of a camera setup guide: an image and a help text whose resource ids, plus a
 * last-page flag, arrive as fragment arguments set by the newInstance factories. onCreateView
 * reads those arguments. Where the text carries the |pwr| marker, it rebuilds the string with a
 * special character at each marker, styled in a symbol font. On the last page a completion button
 * is shown, and its click is forwarded to the host activity, which must implement RefreshCallback.
 */
package com.sysabex.connected.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.connected.camera.util.CustomTypefaceSpan;
import com.sysabex.connected.camera.util.FontManager;

public class CameraSetupItemFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root are not resolved
        // against a container.
        View rootView = inflater.inflate(
                R.layout.fragment_camera_setup_item, null);
        int imgRes = getArguments().getInt("extra.image.resource.id");
        final ImageView imageView= (ImageView) rootView.findViewById(R.id.imageView_help_image);
        imageView.setImageResource(imgRes);
        int textRes = getArguments().getInt("extra.text.resource.id");
        TextView textView = (TextView)rootView.findViewById(R.id.textView_help_text);
        String txt = getResources().getString(textRes);
        String[] parts = txt.split("\\|pwr\\|"); // "|pwr|" marks where a power symbol goes
        if (parts.length == 1) {
            // the intended symbols are not in this text
            textView.setText(txt);
            textView.setTypeface(FontManager.getInstance(getActivity()).getMediumFont());
        } else {
            SpannableStringBuilder fancyString = new SpannableStringBuilder();
            // One slot per marker, since k markers give k+1 parts: for "Hold |pwr| for 3s" the
            // parts are "Hold " and " for 3s", and the appended character lands at index 5.
            int[] pwrPosition = new int[parts.length - 1];
            for (int i = 0; i < parts.length; i++) {
                String aPart = parts[i];
                fancyString.append(aPart);
                if (i != parts.length - 1) {
                    fancyString.append(Html.fromHtml("&#x23FB;"));
                    // the symbol is the last character appended so far
                    pwrPosition[i] = fancyString.length() - 1;
                }
            }
            // The medium font covers the whole string first; the loop below then adds a
            // symbol-font span over each single marker character on top of it.
            fancyString.setSpan(new CustomTypefaceSpan("", FontManager.getInstance(
                    getActivity()).getMediumFont()), 0, fancyString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            for (int i = 0; i < pwrPosition.length; i++) {
                fancyString.setSpan(new CustomTypefaceSpan("", FontManager.getInstance(
                        getActivity()).getSymbolFont()), pwrPosition[i], pwrPosition[i] + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            textView.setText(fancyString);
        }
        // Only a page built with isLast true shows the complete button; other pages leave it at
        // the layout's default visibility.
        final boolean isLast = getArguments().getBoolean("extra.boolean.is.last");
        if (isLast) {
            Button btn = (Button)rootView.findViewById(R.id.button_complete);
            btn.setVisibility(View.VISIBLE);
            btn.setTypeface(FontManager.getInstance(getActivity()).getMediumFont());
            btn.setOnClickListener(this);
        }
        return rootView;
    }

       /**
        * Convenience factory for every page that is not the last one.
        */
       public static CameraSetupItemFragment newInstance(int textResId, int imgResId) {
        return newInstance(textResId, imgResId, false);
    }

    /**
     * Values go into the arguments Bundle rather than fields, so the framework can recreate the
     * fragment showing the same page.
     */
    public static CameraSetupItemFragment newInstance(int textResId, int imgResId, boolean isLast) {
        CameraSetupItemFragment instance = new CameraSetupItemFragment();
        Bundle extras = new Bundle();
        extras.putInt("extra.image.resource.id", imgResId);
        extras.putInt("extra.text.resource.id", textResId);
        extras.putBoolean("extra.boolean.is.last", isLast);
        instance.setArguments(extras);
        return instance;
    }


    /**
     * The host activity must implement RefreshCallback; otherwise this cast throws
     * ClassCastException on click.
     */
    @Override
    public void onClick(View v) {
        ((RefreshCallback)getActivity()).onRefresh();
    }
}

/*
 * A TextView that sets its typeface from a font file in the app's assets, named by a styled XML
 * attribute or falling back to a fixed file.
 */
package com.sysabex.connected.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SysabexTextView extends TextView {

    public SysabexTextView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        applyCustomFont(pAttrs);

    }

    public SysabexTextView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        applyCustomFont(pAttrs);

    }

    /**
     * Built without attributes, as from code, it applies no custom font and keeps the default
     * typeface.
     */
    public SysabexTextView(Context pContext) {
        super(pContext);

    }

    private void applyCustomFont(AttributeSet pAttrs) {
        //Load attributes
        if (pAttrs != null) {
            TypedArray attrArray = getContext().obtainStyledAttributes(pAttrs, R.styleable.SysabexTextView);
            // attribute at index 2 holds the font asset path
            String fontName = attrArray.getString(2);

            Typeface customFont;

            if (fontName != null) {
                // The attribute value is used as an asset path, so it must match a file under
                // assets.
                customFont = Typeface.createFromAsset(getContext().getAssets(), fontName);
            } else {
                // default font
                customFont = Typeface.createFromAsset(getContext().getAssets(), "Sysabex Satura Regular.ttf");
            }

            setTypeface(customFont);
            // The TypedArray must be recycled once read and not used afterwards.
            attrArray.recycle();
        }

    }

}

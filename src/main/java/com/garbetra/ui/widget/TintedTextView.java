/*
 * TextView that can tint its text, its background and its compound drawables from the shared
 * EDirColorTheme, each chosen by its own integer XML attribute read once in the constructor.
 * init() applies the choices a single time, after super has set up the drawables from XML.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garbetra.R;
import com.garbetra.util.EDirColorTheme;

public class TintedTextView extends TextView {

    /**
     * For all three fields: 0 means no change, 1 means C1, and any other value means C2.
     */
    private final int mTextColorValue;
    private final int mBackgroundColorValue;
    private final int mDrawablesColorValue;

    public TintedTextView(Context context) {
        this(context, null, 0);
    }

    public TintedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintedTextView, defStyle, 0);
        try {

            mTextColorValue = a.getInt(R.styleable.TintedTextView_tintText, 0);
            mBackgroundColorValue = a.getInt(R.styleable.TintedTextView_tintTextBackground, 0);
            mDrawablesColorValue = a.getInt(R.styleable.TintedTextView_tintTextDrawables, 0);

        } finally {
            a.recycle();
        }
        init();
    }

    private void init(){

        final EDirColorTheme theme = EDirColorTheme.from(getContext(), this.isInEditMode());
        final int color1 = theme.getColor(EDirColorTheme.Color.C1);
        final int color2 = theme.getColor(EDirColorTheme.Color.C2);

        if(mTextColorValue != 0){
            setTextColor(mTextColorValue == 1 ? color1 : color2);
        }

        if(mBackgroundColorValue != 0){
            setBackgroundColor(mBackgroundColorValue == 1 ? color1 : color2);
        }

        if(mDrawablesColorValue != 0){
            // getCompoundDrawables returns the left, top, right and bottom slots; empty slots come
            // back null and are skipped.
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                for (Drawable d : drawables) {
                    if (d != null) {
                        // SRC_IN keeps each drawable's alpha shape and replaces its colors with
                        // the theme color; drawables set after construction are not touched by
                        // this code.
                        d.setColorFilter(mDrawablesColorValue == 1 ? color1 : color2, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }

    }

}

/*
 * Button that colors itself from the shared EDirColorTheme according to two integer XML
 * attributes, one for the text and one for the background. The constructor reads both values into
 * final fields, recycles the TypedArray, and then init() applies them once.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.garbetra.R;
import com.garbetra.util.EDirColorTheme;

public class TintedButton extends Button {

    /**
     * Attribute code: 0 leaves the text color as styled, 1 picks theme color C1, and any other
     * value picks C2.
     */
    private final int mTextColorValue;
    /**
     * Coded like mTextColorValue; a nonzero value also replaces the background, gravity and
     * padding.
     */
    private final int mBackgroundColorValue;

    public TintedButton(Context context) {
        this(context, null, 0);
    }

    public TintedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintedButton, defStyle, 0);
            try {

            // An absent attribute reads as 0, so an unset tint leaves the platform styling
            // untouched.
            mTextColorValue = a.getInt(R.styleable.TintedButton_tintText, 0);
            mBackgroundColorValue = a.getInt(R.styleable.TintedButton_tintTextBackground, 0);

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
            int color = mTextColorValue == 1 ? color1 : color2;

            setTextColor(color);
        }

        if(mBackgroundColorValue != 0){
            int color = mBackgroundColorValue == 1 ? color1 : color2;

            // 15 dp converted with the system display metrics, e.g. 30 px at density 2.0, applied
            // on all four sides.
            int buttonPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,Resources.getSystem().getDisplayMetrics());

            /*
            * Create the selector tinted with the color from the theme
            */
            ColorDrawable normalDrawable = new ColorDrawable(color);

            ColorDrawable pressedDrawable = new ColorDrawable(color);
            // Alpha 130 of 255 lets roughly half of what lies behind show through while the button
            // is pressed.
            pressedDrawable.setAlpha(130);

            StateListDrawable selectorDrawable = new StateListDrawable();
            selectorDrawable.addState(
                new int[]{android.R.attr.state_pressed},
                pressedDrawable
            );
            // StateListDrawable returns the first entry whose states match, so the pressed entry
            // must come before WILD_CARD, which matches every state.
            selectorDrawable.addState(StateSet.WILD_CARD,normalDrawable);

            setBackgroundDrawable(selectorDrawable);
            setGravity(Gravity.CENTER);
            setPadding(buttonPadding,buttonPadding,buttonPadding,buttonPadding);
        }

    }

}

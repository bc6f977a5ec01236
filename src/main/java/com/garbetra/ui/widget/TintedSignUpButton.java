/*
 * Outlined button whose text and border colors come from the shared EDirColorTheme, each chosen by
 * an integer XML attribute. The text gets a ColorStateList that turns white while pressed. The
 * background is a thin stroked rectangle that becomes a half-transparent fill of the same color
 * when pressed. Values are read once in the constructor and applied by init(), so the look is
 * fixed when the view is built.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.garbetra.R;
import com.garbetra.util.EDirColorTheme;

public class TintedSignUpButton extends Button{

    /**
     * 0 keeps the styled text color, 1 uses C1, and any other value uses C2.
     */
    private final int mTextColorValue;
    /**
     * Coded like mTextColorValue; a nonzero value also sets the outline background, centered
     * gravity and padding.
     */
    private final int mBorderColor;

    public TintedSignUpButton(Context context) {
        this(context, null, 0);
    }

    public TintedSignUpButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedSignUpButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintedSignUpButton, defStyle, 0);
        try {

            mTextColorValue = a.getInt(R.styleable.TintedSignUpButton_tintText, 0);
            mBorderColor = a.getInt(R.styleable.TintedSignUpButton_tintTextBorder, 0);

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
            // ColorStateList also takes the first matching state set; the empty set matches
            // everything, so it goes last as the default color.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed}, // pressed
                            new int[] { }
                    },
                    new int[] {
                            Color.WHITE,
                            color
                    }
            );

            setTextColor(colorStateList);
        }

        if(mBorderColor != 0){
            int color = mBorderColor == 1 ? color1 : color2;

            // 15 dp in pixels from the system metrics, e.g. 45 px at density 3.0.
            int buttonPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,Resources.getSystem().getDisplayMetrics());

            /*
            * Create the selector tinted with the color from the theme
            */
            ShapeDrawable normalDrawable = new ShapeDrawable(new RectShape());
            // Stroke width is 2 raw pixels, not dp, so the border looks thinner on denser screens.
            normalDrawable.getPaint().setStrokeWidth(2);
            normalDrawable.getPaint().setColor(color);
            normalDrawable.getPaint().setStyle(Paint.Style.STROKE);

            ColorDrawable pressedDrawable = new ColorDrawable(color);
            // While pressed, the outline is swapped for a filled rectangle at alpha 130 of 255,
            // under the white pressed text.
            pressedDrawable.setAlpha(130);

            StateListDrawable selectorDrawable = new StateListDrawable();
            selectorDrawable.addState(
                    new int[]{android.R.attr.state_pressed},
                    pressedDrawable
            );
            // Pressed must be added before the WILD_CARD catch-all, or the outline would match
            // first in every state.
            selectorDrawable.addState(StateSet.WILD_CARD,normalDrawable);

            setBackgroundDrawable(selectorDrawable);
            setGravity(Gravity.CENTER);
            setPadding(buttonPadding,buttonPadding,buttonPadding,buttonPadding);
        }

    }

}

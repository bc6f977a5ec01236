/*
 * Holds the two brand colors for the process and builds tinted drawables and bitmaps from them. A
 * single instance is created lazily by from(); its constructor starts from color resources and,
 * outside edit mode, overrides them with hex strings from the stored Configuration. Once built,
 * COLOR1 and COLOR2 never change, so the first caller's context and edit-mode flag decide the
 * colors for every later caller. getTabItemBg, getNavItemBg and makeNormalBmpIcon all read C1
 * through getColor and wrap it in state lists, layers or bitmaps.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.garbetra.R;
import com.garbetra.lib.api.client.model.Configuration;

public class EDirColorTheme {

    public enum Color {
        C1, C2
    }

    /**
     * Passed with the theme color to the nine-patch recoloring in getTintedDrawable.
     */
    private static final int RED = android.graphics.Color.RED;

    private final Context mContext;
    private final Resources mResources;

    private final int COLOR1, COLOR2;

    /**
     * Lazily set by either from() overload and never cleared afterwards.
     */
    private static EDirColorTheme instance;

    private EDirColorTheme(Context applicationContext, boolean isInEditMode) {
        // The process-wide instance keeps the application, never the activity that asked first.
        mContext = applicationContext.getApplicationContext();
        mResources = mContext.getResources();

        int color1 = mResources.getColor(R.color.edirectory_color_1);
        int color2 = mResources.getColor(R.color.edirectory_color_2);

        // It's not in edit mode
        if (!isInEditMode) {
            // In edit mode this block is skipped and the resource colors are kept.
            Configuration conf = ConfigurationManager.from(mContext).restore();

            if (conf != null) {
                String[] colors = conf.getColors();
                // Both overrides need at least two entries; a one-entry array leaves both colors
                // at their resource values.
                if (colors != null && colors.length > 1) {
                    if (!TextUtils.isEmpty(colors[0])) {
                        // Entries are hex without the '#', e.g. "ff8800" becomes 0xFFFF8800; a
                        // string parseColor does not accept makes it throw
                        // IllegalArgumentException.
                        color1 = android.graphics.Color.parseColor("#" + colors[0]);
                    }

                    if (!TextUtils.isEmpty(colors[1])) {
                        color2 = android.graphics.Color.parseColor("#" + colors[1]);
                    }
                }
            }
        }

        COLOR1 = color1;
        COLOR2 = color2;
    }

    /**
     * Same as the overload below with isInEditMode false, so if this call comes first the
     * configuration overrides apply.
     */
    public static EDirColorTheme from(Context applicationContext) {
        if (instance == null) {
            instance = new EDirColorTheme(applicationContext, false);
        }
        return instance;
    }

    /**
     * Only the first call's flag and context count: once an instance exists, both arguments here
     * are ignored.
     */
    public static EDirColorTheme from(Context applicationContext, boolean isInEditMode) {
        if (instance == null) {
            instance = new EDirColorTheme(applicationContext, isInEditMode);
        }
        return instance;
    }

    public int getColor(Color c) {
        // C2 maps to COLOR2; C1 and null both map to COLOR1.
        return (Color.C2.equals(c)) ? COLOR2 : COLOR1;
    }

    public Drawable getTabItemBg() {
        final int c1 = getColor(Color.C1);
        final Drawable transparent = new ColorDrawable(android.graphics.Color.TRANSPARENT);

        final Drawable tabSelected = getTintedDrawable(R.drawable.tab_selected_cc, c1);
        final Drawable tabUnselectedFocused = getTintedDrawable(R.drawable.tab_unselected_focused_cc, c1);
        final Drawable tabSelectedFocused = getTintedDrawable(R.drawable.tab_selected_focused_cc, c1);
        final Drawable tabUnselectedPressed = getTintedDrawable(R.drawable.tab_unselected_pressed_cc, c1);
        final Drawable tabSelectedPressed = getTintedDrawable(R.drawable.tab_selected_pressed_cc, c1);

        // StateListDrawable picks the first entry whose listed states are all present, so the
        // order of the addState calls decides which tab image shows; the empty set at the end
        // matches any state and leaves the tab transparent.
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(
                new int[]{
                        android.R.attr.state_selected,
                        android.R.attr.state_pressed,
                },
                tabSelectedPressed);
        drawable.addState(
                new int[]{
                        android.R.attr.state_selected
                }, tabSelected);
        drawable.addState(
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_selected,
                        android.R.attr.state_pressed,
                },
                tabSelectedPressed);
        drawable.addState(
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_pressed,
                },
                tabUnselectedPressed);
        drawable.addState(new int[]{
                android.R.attr.state_pressed,
        }, tabUnselectedPressed);
        drawable.addState(new int[]{
                android.R.attr.state_focused,
        }, tabUnselectedFocused);
        drawable.addState(new int[]{
                android.R.attr.state_focused,
                android.R.attr.state_selected
        }, tabSelectedFocused);
        drawable.addState(new int[]{}, transparent);

        return drawable;
    }

    private Drawable getTintedDrawable(int id, int c) {
        return NinePatchDrawableUtility.replaceTabNinePatchColor(mResources, id, RED, c);
    }

    public Drawable getNavItemBg() {
        final int colorTag = getColor(Color.C1);
        final int colorBg = android.graphics.Color.parseColor("#1d252a");

        int left = mContext.getResources().getDimensionPixelSize(
                R.dimen.nav_indicator_width);

        LayerDrawable checked = new LayerDrawable(new Drawable[]{
                new ColorDrawable(colorTag),
                new ColorDrawable(colorBg)});
        // Layer 0 fills the whole bounds with the theme color and layer 1 covers it except for a
        // left strip nav_indicator_width pixels wide, so checked rows show a colored bar on the
        // left of the dark background.
        checked.setLayerInset(1, left, 0, 0, 0);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, checked);
        // API >= 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // state_activated exists from API 11 on, hence the version check.
            stateDrawable.addState(new int[]{android.R.attr.state_activated}, checked);
        }
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, checked);
        // Catch-all for every other state, added last so the checked, activated and selected
        // entries take precedence.
        stateDrawable.addState(new int[]{}, new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        return stateDrawable;
    }

    /**
     * Creates a pin icon tinted with the primary theme color, with the
     * foreground image drawn on top.
     *
     * @param context context used to load the resources
     * @param foregroundImgId resource id of the foreground image
     * @return Bitmap
     */
    public static Bitmap makeNormalBmpIcon(Context context, int foregroundImgId) {
        // If no instance exists yet, this creates it outside edit mode.
        EDirColorTheme theme = EDirColorTheme.from(context);
        final int color1 = theme.getColor(EDirColorTheme.Color.C1);

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_normal);
        Bitmap f = BitmapFactory.decodeResource(context.getResources(), foregroundImgId);

        // Output takes the pin's size; the foreground is drawn from the top-left corner, and
        // anything beyond the pin's bounds is cut off.
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        // SRC_IN keeps the pin's alpha and replaces its colors with C1; the foreground is drawn
        // afterwards with no paint, so it keeps its own colors.
        p.setColorFilter(new PorterDuffColorFilter(color1, PorterDuff.Mode.SRC_IN));
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b, 0, 0, p);
        c.drawBitmap(f, 0, 0, null);

        return bitmap;
    }
}

/*
 * Adds helpers for building tab labels in the app's colour theme on detail screens.
 * createCustomTab makes a bold, single-size, upper-cased label. configureCustomTab then places
 * that label as the only child of its parent tab layout and gives the tab the theme background.
 * The theme is loaded in onCreate, so configureCustomTab must not run before it.
 */
package com.garbetra.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.internal.widget.CompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetra.R;
import com.garbetra.util.EDirColorTheme;

import java.util.Locale;

public class BaseDetailActivity extends BaseActivity {
    private EDirColorTheme mTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configureCustomTab reads the tab background from this theme.
        mTheme = EDirColorTheme.from(this);
    }

    protected void configureCustomTab(TextView view) {
        // The view must already sit in a LinearLayout. Otherwise the cast throws, and a view with
        // no layout params fails here too.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        // A label not yet attached has no parent, so only its params are changed.
        LinearLayout tabView = (LinearLayout) view.getParent();
        if (tabView != null) {
            // setBackground exists only from API 16, so older devices use the deprecated setter
            // through the suppressed wrapper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                setBackgroundDrawable(tabView, mTheme.getTabItemBg());
            else
                setBackground(tabView, mTheme.getTabItemBg());

            // This also detaches the label itself, which lets addView re-add it without the
            // "already has a parent" error.
            tabView.removeAllViews();
            tabView.setGravity(Gravity.CENTER);
            tabView.addView(view, lp);
        }
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }


    protected TextView createCustomTab(int stringRes) {
        // The action bar tab text style gives the label the same look as stock tabs before the
        // overrides below.
        TextView view = new CompatTextView(this, null, R.attr.actionBarTabTextStyle);
        view.setTypeface(null, Typeface.BOLD);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Text is upper-cased with the device locale. For example, "photos" becomes "PHOTOS".
        view.setText(getString(stringRes).toUpperCase(Locale.getDefault()));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}

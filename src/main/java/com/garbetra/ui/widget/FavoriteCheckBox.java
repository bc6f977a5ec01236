package com.garbetra.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garbetra.R;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.FavoriteUtil;

/**
 * Checkbox that mirrors whether one module is a favorite; it writes the favorite store on user
 * toggles and re-reads it on a broadcast named after the module class.
 */
public class FavoriteCheckBox extends CheckBox implements CompoundButton.OnCheckedChangeListener {

    private FavoriteUtil mFavoriteUtil;

    private Module mModule;
    private String mCheckedLabel;
    private String mUncheckedLabel;
    private String mAction;
    private boolean mIsRegistered = false;
    private int mColor = Color.BLACK;

    /**
     * Any broadcast matching mAction re-reads the store, so other views showing the same module
     * type stay in step.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateContentState();
        }
    };

    public FavoriteCheckBox(Context context) {
        this(context, null, 0);
    }

    public FavoriteCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteCheckBox(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        EDirColorTheme theme = EDirColorTheme.from(context, this.isInEditMode());
        // The theme is a process-wide singleton, so this color is whatever the first caller built
        // it with.
        mColor = theme.getColor(EDirColorTheme.Color.C1);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FavoriteCheckBox, defStyle, 0);

        setCheckedLabel(a.getString(R.styleable.FavoriteCheckBox_checkedLabel));
        setUncheckedLabel(a.getString(R.styleable.FavoriteCheckBox_uncheckedLabel));
        // Labels must be read before recycle(); the TypedArray is invalid afterwards.
        a.recycle();

        // Applies the unchecked label from the start, since setChecked has not run yet.
        updateText();
    }

    /**
     * Init the component.<br/>
     * Block listener.
     *
     * @param module module tracked as favorite
     */
    public <T extends Module> void init(final Module module) {
        if (module != null) {
            final Context context = getContext();
            mFavoriteUtil = new FavoriteUtil(context);
            mModule = module;
            mAction = FavoriteUtil.createAction(module.getClass());

            // The listener is detached while the stored state is loaded, so syncing the box does
            // not itself toggle the favorite.
            this.setClickable(true);

            // super is used because this class's own setOnCheckedChangeListener ignores every
            // call.
            super.setOnCheckedChangeListener(null);
            updateContentState();
            super.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Set the label displayed when the checkbox is checked
     *
     * @param checkedLabel label displayed when the checkbox is checked
     */
    public void setCheckedLabel(final String checkedLabel) {
        this.mCheckedLabel = checkedLabel;
    }

    /**
     * Return the label displayed when the checkbox is checked
     *
     * @return label displayed when the checkbox is checked
     */
    public String getCheckedLabel() {
        return mCheckedLabel;
    }

    /**
     * Set the label displayed when the checkbox is not checked
     *
     * @param uncheckedLabel label displayed when the checkbox is not checked
     */
    public void setUncheckedLabel(final String uncheckedLabel) {
        this.mUncheckedLabel = uncheckedLabel;
    }

    /**
     * Return the label displayed when the checkbox is not checked
     *
     * @return label displayed when the checkbox is not checked
     */
    public String getUncheckedLabel() {
        return mUncheckedLabel;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Every state change, from the user or from the store, refreshes label and tint.
        super.setChecked(checked);
        updateText();
    }

    // Private methods

    /**
     * Method called to update the text
     */
    private void updateText() {
        setText(isChecked() ? getCheckedLabel() : getUncheckedLabel());

        setTextColor(mColor);

        Drawable[] drawable = getCompoundDrawables();
        if (drawable != null) {
            for (Drawable d : drawable) {
                if (d != null) {
                    d.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    // OnCheckedChangeListener

    /**
     * Method called when the state changes
     *
     * @param view       CheckBox that trigger the action
     * @param isChecked  checked state
     */
    @Override
    public void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
        // The store is toggled from its own current value, not from isChecked, so box and store
        // cannot drift to opposite states.
        final boolean checked = mFavoriteUtil.isFavorite(mModule);
        if (checked) {
            mFavoriteUtil.removeFavorite(mModule);
        } else {
            mFavoriteUtil.saveFavorite(mModule);
        }
    }


    /**
     * Ignores external listeners; the checkbox handles its own state changes.
     *
     * @param listener listener of the checkbox
     */
    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {}

    // Lifecycle methods

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAction stays null until init() runs, so a box attached before init never registers; the
        // compare with "" is by reference.
        if (mAction != null && mAction != "") {
            getContext().registerReceiver(mReceiver, new IntentFilter(mAction));
            mIsRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag keeps a detach without a matching register from calling unregisterReceiver.
        if (mIsRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mIsRegistered = false;
        }
    }

    // Update state of the checkbox
    private void updateContentState() {
        // The receiver can fire after init only, so mFavoriteUtil is set whenever this runs. The
        // listener is detached meanwhile, so following the store does not toggle it back.
        final boolean checked = mFavoriteUtil.isFavorite(mModule);
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(this);
    }
}

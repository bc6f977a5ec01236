/*
 * A button that is its own click listener: a tap opens a single-choice dialog of the items given
 * to setItems, with the last chosen position checked. Picking a row closes the dialog, remembers
 * the position for the next opening and passes it to the listener; the shown text changes only
 * through setLabel.
 */
package com.garbetra.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A label that, tapped, offers a list of choices; the chosen position goes to the listener. As
 * "only a label" it offers nothing.
 */
public class CustomDropBox extends Button implements View.OnClickListener {

    public interface OnItemSelectionListener {
        void onItemSelected(int position);
    }

    /**
     * Starts empty, so a tap before setItems opens nothing.
     */
    private String[] mItems = new String[0];
    /**
     * The row checked when the dialog opens; -1 shows none checked.
     */
    private int mSelected;
    private OnItemSelectionListener mListener;

    public CustomDropBox(Context context) {
        this(context, null);
    }

    public CustomDropBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setItems(String[] items, int selected) {
        mItems = items;
        mSelected = selected;
    }

    public void setOnItemSelectionListener(OnItemSelectionListener listener) {
        mListener = listener;
    }

    /**
     * With the button disabled and not clickable, onClick never runs and the dialog cannot open.
     */
    public void itIsOnlyLabel() {
        setClickable(false);
        setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (mItems.length == 0) return;
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(mItems, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Remembered so that the next dialog opens with this row checked.
                        mSelected = which;
                        if (mListener != null) mListener.onItemSelected(which);
                    }
                })
                .show();
    }
}

/*
 * Shows one month as a seven-column grid of day numbers, with blank cells before the first day.
 * One calendar, pinned to day 1, is the shared state. The previous and next buttons shift it by a
 * month and redraw. A tap turns a grid position back into a day number using the blank-cell offset
 * from the last redraw.
 */
package com.garbetra.ui.fragment.event;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetra.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month, a week a row; a tapped day goes to the activity's OnDateChangeListener, with the month
 * counted from 0 as Calendar does.
 */
public class EventCalendarFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnDateChangeListener {
        /**
         * Day counts from 1, and month counts from 0 as Calendar.MONTH does.
         */
        void onDateClicked(int day, int month, int year);
    }

    /**
     * Starts at the current month. It is the only state shared by the buttons, the redraw and the
     * tap handler.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private OnDateChangeListener mListener;
    private TextView mTitle;
    private GridView mDays;
    /** Empty cells before the first day of the month. */
    private int mOffset;

    public static EventCalendarFragment newInstance() {
        return new EventCalendarFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDateChangeListener) mListener = (OnDateChangeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque white background.
        root.setBackgroundColor(0xffffffff);
        LinearLayout header = new LinearLayout(inflater.getContext());
        header.addView(monthButton("<", -1));
        mTitle = new TextView(inflater.getContext());
        mTitle.setGravity(Gravity.CENTER);
        header.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        header.addView(monthButton(">", 1));
        root.addView(header);
        mDays = new GridView(inflater.getContext());
        // Seven columns make each grid row one week, which the blank offset cells align.
        mDays.setNumColumns(7);
        mDays.setOnItemClickListener(this);
        root.addView(mDays);
        // Pinning day 1 makes DAY_OF_WEEK describe the first of the month, and adding months then
        // never clamps to a shorter month.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
        return root;
    }

    private Button monthButton(String label, final int step) {
        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding whole months rolls the year as needed, for example from January back to
                // December of the year before.
                mMonth.add(Calendar.MONTH, step);
                showMonth();
            }
        });
        return button;
    }

    private void showMonth() {
        // Calendar counts months from 0, so one is added before the month is passed to
        // getMonthName.
        mTitle.setText(StringUtil.getMonthName(mMonth.get(Calendar.MONTH) + 1) + " " + mMonth.get(Calendar.YEAR));
        // Example: weeks start on Sunday (1) and the month starts on Wednesday (4), so (4 - 1 + 7)
        // % 7 = 3 blank cells. With Monday first and a Sunday start, the result is 6.
        mOffset = (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + 7) % 7;
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < mOffset; i++) cells.add("");
        // getActualMaximum gives the month's real length, including 29 in a leap-year February.
        for (int day = 1; day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); day++) cells.add(String.valueOf(day));
        // A new adapter each redraw replaces all the cells.
        mDays.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cells));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blank cells are ignored. Example: with an offset of 3, position 3 is day 1 and position
        // 9 is day 7.
        if (position >= mOffset && mListener != null) {
            mListener.onDateClicked(position - mOffset + 1, mMonth.get(Calendar.MONTH), mMonth.get(Calendar.YEAR));
        }
    }
}

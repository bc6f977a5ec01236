/*
 * Checks, under Robolectric, that the pagination helper asks its listener for a page only once the
 * list is scrolled to its end, and asks for that page once even when the same scroll is reported
 * twice.
 */
package com.garbetra.util;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PaginationHelperTest {

    @Test
    public void scrollingToTheEndAsksForTheNextPageOnce() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        final List<Integer> pages = new ArrayList<>();
        PaginationHelper helper = new PaginationHelper(list, new PaginationHelper.OnPaginationListener() {
            @Override
            public void loadPage(int page) {
                pages.add(page);
            }
        });
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                Collections.nCopies(20, "row")));
        helper.setResultNumbers(45, 20);

        // 0 + 10 visible rows stops short of 21, so nothing is asked.
        helper.onScroll(list, 0, 10, 21);
        assertEquals(List.of(), pages);
        helper.onScroll(list, 11, 10, 21);
        // A repeated end-of-list scroll must not ask for page 2 again.
        helper.onScroll(list, 11, 10, 21);
        assertEquals(List.of(2), pages);
    }
}

/*
 * Checks that LocationServiceErrorMessages maps a known Play services code to its message and code
 * 99 to the generic unknown-connection string. It also checks that StringUtil.plural picks the
 * right plural form for 3.
 */
package com.garbetra.location;

import android.content.Context;

import com.garbetra.R;
import com.garbetra.util.StringUtil;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceErrorMessagesTest {

    @Test
    public void errorStringsAndPluralsComeFromTheBuiltResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("A network error happened.",
                LocationServiceErrorMessages.getErrorString(context, ConnectionResult.NETWORK_ERROR));
        // The expected value is read from the resources, so this checks that code 99 falls back to
        // connection_error_unknown without fixing that string's wording.
        assertEquals(context.getString(R.string.connection_error_unknown),
                LocationServiceErrorMessages.getErrorString(context, 99));
        assertEquals("3 characters remain", StringUtil.plural(context, R.plurals.chars_remain_remain, 3));
    }
}

/*
 * Checks where the shared color theme takes its colors, from the stored configuration or from
 * resources, and which context the theme keeps. `fresh` clears the singleton by reflection before
 * each lookup, so every case builds its theme from the current stored state.
 */
package com.garbetra.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.garbetra.R;
import com.garbetra.lib.api.client.model.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EDirColorThemeTest {

    private static EDirColorTheme fresh(Context context) throws Exception {
        // The theme is a process-wide singleton; each case here starts without one.
        Field instance = EDirColorTheme.class.getDeclaredField("instance");
        // The field is private and static, so it is opened by reflection and set to null on no
        // instance.
        instance.setAccessible(true);
        instance.set(null, null);
        return EDirColorTheme.from(context);
    }

    @Test
    public void storedConfigurationColorsWinOverResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configuration conf = new Configuration();
        // Colors are hex strings without a leading '#', so "ff0000" must resolve to opaque red.
        conf.setColors(new String[]{"ff0000", ""});
        ConfigurationManager.from(app).save(conf);

        EDirColorTheme theme = fresh(app);
        // The configuration saved before `fresh` is read when the theme is built, so its first
        // color beats the resource.
        assertEquals(Color.RED, theme.getColor(EDirColorTheme.Color.C1));
        // An empty entry keeps the resource color.
        assertEquals(app.getResources().getColor(R.color.edirectory_color_2), theme.getColor(EDirColorTheme.Color.C2));
    }

    @Test
    public void withoutConfigurationTheResourceColorsApply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without a saved configuration, the first color comes from resources.
        assertEquals(app.getResources().getColor(R.color.edirectory_color_1), fresh(app).getColor(EDirColorTheme.Color.C1));
    }

    @Test
    public void theSharedThemeHoldsTheApplicationNotTheFirstActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Field context = EDirColorTheme.class.getDeclaredField("mContext");
        context.setAccessible(true);
        // The theme is built from an activity but must keep the application context, so the
        // singleton never holds on to that activity.
        assertSame(RuntimeEnvironment.getApplication(), context.get(fresh(activity)));
    }
}

/*
 * Boots the launcher activity under Robolectric against a node stub on fixed port 8780, with fine
 * location granted and a simulated GPS fix. It drains the looper until the navigation list has an
 * adapter and the module label contains "found". It then prints the action bar title and the
 * visible texts and renders the decor view into target/first-screen.png using native graphics. The
 * server process is destroyed in finally whether the run passes or fails.
 */
package com.garbetra;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host (README: mvn -B -q test
 * -Dtest=Start): the API stand-in on the port of the api_url string, then the launcher activity;
 * it prints the first screen's texts and saves it as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Unlike ApiServer.start, this uses the fixed port that the app's api_url must name;
        // inheritIO shows the server's output in the test log.
        Process server = new ProcessBuilder("node", "stubs/directory-api/server.js", "8780").inheritIO().start();
        // The app calls the stub over HTTPS directly here, so its certificate must be trusted
        // first.
        ApiServer.trustStandIn();
        try {
            // A fixed one-second pause gives node time to listen; no readiness line is read.
            Thread.sleep(1000);
            // The host device stands where the stand-in's data is.
            Application app = RuntimeEnvironment.getApplication();
            // The permission and the fix are set before the activity is built, so they are present
            // when it starts.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(40.0);
            here.setLongitude(-75.0);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            // setup drives the activity through create, start, resume and visible, so it lays out
            // and starts its requests.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The adapter only appears after the app's answers arrive, so the looper is drained
            // until then.
            ApiServer.waitFor(() -> ((ListView) activity.findViewById(R.id.navigation)).getAdapter() != null);
            final TextView label = (TextView) activity.findViewById(R.id.moduleSelection);
            ApiServer.waitFor(() -> label.getText().toString().contains("found"));

            View screen = activity.getWindow().getDecorView();
            System.out.println("First screen: " + activity.getSupportActionBar().getTitle());
            print(screen);
            // createBitmap needs a nonzero size, which relies on setup having laid out the decor
            // view.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, as it does in a Maven build;
            // try-with-resources closes the file.
            try (OutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/first-screen.png");
        } finally {
            server.destroy();
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with its children, so only what is on screen is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views print nothing.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

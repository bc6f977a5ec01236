/*
 * Builds and starts intents that hand a module's data to other apps: share text, dial, mail, URLs
 * and map points, plus an explicit intent for the app's gallery screen. URL, direction and map
 * actions all go through view, which parses the string as a Uri and starts ACTION_VIEW.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.GalleryActivity;

import java.util.ArrayList;

/**
 * The intents by which a screen hands a module's contact, place or photos to another app or
 * screen.
 */
public class IntentUtil {

    public static Intent buildShare(String text) {
        // Only builds the intent; the caller decides how to start it.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    public static void openGallery(Context context, String title, ArrayList<Photo> photos) {
        // The photos travel as parcelable extras, which is why the list must be an ArrayList of
        // Parcelable Photo objects.
        context.startActivity(new Intent(context, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_TITLE, title)
                .putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS, photos));
    }

    /** Directions from the last known location of the device to the given point. */
    public static void getDirections(Context context, double latitude, double longitude) {
        // Requires LocationUtils.LAST_LOCATION to be set before this is called, since its
        // coordinates go straight into the start address.
        Location from = LocationUtils.LAST_LOCATION;
        view(context, "http://maps.google.com/maps?saddr=" + from.getLatitude() + "," + from.getLongitude()
                + "&daddr=" + latitude + "," + longitude);
    }

    public static void openMapDetail(Context context, Module module) {
        // The module must be a MapItem; any other type fails this cast with a ClassCastException.
        MapItem item = (MapItem) module;
        String point = item.getLatitude() + "," + item.getLongitude();
        // For latitude 40.3, longitude -75.1 and title "A B" this gives
        // geo:40.3,-75.1?q=40.3,-75.1(A%20B); the encoded title labels the point.
        view(context, "geo:" + point + "?q=" + point + "(" + Uri.encode(item.getTitle()) + ")");
    }

    public static void sendEmail(Context context, Module module) {
        // ACTION_SENDTO with a mailto Uri offers only mail apps; the module's title becomes the
        // subject.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + module.getEmail()))
                .putExtra(Intent.EXTRA_SUBJECT, module.getTitle()));
    }

    public static void openDial(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void openUrl(Context context, String url) {
        view(context, url);
    }

    private static void view(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}

/*
 * Recolors a resource image pixel by pixel. The result is wrapped back as a nine-patch when the
 * decoded source carries a nine-patch chunk, or as a plain bitmap drawable when it does not.
 */
package com.garbetra.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchDrawableUtility {

    /**
     * The nine-patch of the given id with every pixel of color {@code from} painted {@code to},
     * each pixel keeping its own alpha.
     */
    public static Drawable replaceTabNinePatchColor(Resources res, int id, int from, int to) {
        Bitmap source = BitmapFactory.decodeResource(res, id);
        // The mutable ARGB_8888 copy makes setPixels possible and fixes the packed int layout that
        // the masks below assume.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in full alpha compares RGB only, so from must carry alpha 0xff: a
            // half-transparent 0x80ff0000 pixel matches from 0xffff0000.
            if ((pixels[i] | 0xff000000) == from) {
                // The pixel's own alpha is kept and only the RGB of to is used, e.g. 0x80ff0000
                // with to 0xff00ff00 becomes 0x8000ff00.
                pixels[i] = (pixels[i] & 0xff000000) | (to & 0x00ffffff);
            }
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Stretch regions come from the decoded source; new Rect() gives the nine-patch zero
        // padding.
        byte[] chunk = source.getNinePatchChunk();
        return chunk == null ? new BitmapDrawable(res, bitmap) : new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
    }
}

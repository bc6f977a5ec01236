package com.garbetra;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * appcompat wraps each activity's Resources with the constructor that takes the system class
 * loader. On a device that loader holds the framework's drawables; under Robolectric it holds
 * uninstrumented copies, so framework drawables named by class (a ProgressBar's spinner) fail to
 * load. Here drawables load with the framework's own loader, as on a device.
 */
@Implements(Resources.class)
public class ShadowResources {

    /**
     * The Resources instance this shadow stands for.
     */
    @RealObject
    private Resources mReal;

    @Implementation
    protected DrawableInflater getDrawableInflater() {
        // A new inflater on each call, always with the framework's loader, whatever loader the
        // Resources was built with.
        return new DrawableInflater(mReal, Resources.class.getClassLoader());
    }
}

/*
 * Keeps per-class favorite lists as JSON strings in the private "favorites" preferences, keyed by
 * the module class's full name. Each read deserializes the whole list with the shared mapper.
 * saveFavorite and removeFavorite work on a copy of that list and change it only when the id test
 * in indexOf allows. They then hand it to store, which writes it back and then sends the class's
 * broadcast. A stored string that cannot be parsed reads as an empty list rather than failing.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.lib.api.client.model.Module;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The user's favorites, kept on the device as one list per module class. Every change is
 * broadcast under {@link #createAction(Class)} of the module's class.
 */
public class FavoriteUtil {

    /** Dates in the device's time zone, as ClientRequest reads them; taken when this is made. */
    private final ObjectMapper mMapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .setTimeZone(TimeZone.getDefault());

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public FavoriteUtil(Context context) {
        // Holding the application context rather than the caller's keeps a long-lived instance
        // from pinning an activity; broadcasts also go through it.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public static String createAction(Class<?> cls) {
        return "action:favorite:" + cls.getName();
    }

    public <T extends Module> List<T> getAll(Class<T> cls) {
        // The key is the class's full name, so each module class has its own list; null means
        // nothing has been stored for that class yet.
        String json = mPreferences.getString(cls.getName(), null);
        try {
            // The element type is built from cls at run time because the erased List<T> alone
            // would leave Jackson producing maps instead of modules.
            return json == null ? new ArrayList<T>()
                    : mMapper.<List<T>>readValue(json, mMapper.getTypeFactory().constructCollectionType(ArrayList.class, cls));
        } catch (IOException e) {
            // A bad stored string is logged and treated as no favorites; the entry stays as it is
            // until the next store overwrites it.
            Logger.e("Unreadable favorites", e);
            return new ArrayList<>();
        }
    }

    public boolean isFavorite(Module module) {
        // Membership is by id, so a different instance with the same id counts; the list is chosen
        // by the runtime class, so a subclass instance reads its own list.
        return indexOf(getAll(module.getClass()), module) >= 0;
    }

    public void saveFavorite(Module module) {
        // The result is copied into a List<Module> so that the module, typed only as Module, can
        // be added to it.
        List<Module> all = new ArrayList<Module>(getAll(module.getClass()));
        // An id already present leaves the list untouched, and nothing is written or broadcast.
        if (indexOf(all, module) < 0) {
            all.add(module);
            store(module.getClass(), all);
        }
    }

    public void removeFavorite(Module module) {
        List<Module> all = new ArrayList<Module>(getAll(module.getClass()));
        int index = indexOf(all, module);
        if (index >= 0) {
            // remove(int) removes by position, so only the first entry with this id goes;
            // saveFavorite keeps ids unique anyway.
            all.remove(index);
            store(module.getClass(), all);
        }
    }

    private static int indexOf(List<? extends Module> modules, Module module) {
        for (int i = 0; i < modules.size(); i++) {
            // The first entry whose id matches wins; -1 means no match.
            if (modules.get(i).getId() == module.getId()) return i;
        }
        return -1;
    }

    private void store(Class<?> cls, List<Module> modules) {
        try {
            // apply() writes to disk later, but the in-memory preferences hold the new string at
            // once, so a getAll right after sees it.
            mPreferences.edit().putString(cls.getName(), mMapper.writeValueAsString(modules)).apply();
        } catch (IOException e) {
            // A serialization failure is rethrown unchecked, so nothing is stored and no broadcast
            // is sent.
            throw new IllegalArgumentException(e);
        }
        // The broadcast follows the edit, so a receiver that calls getAll reads the changed list.
        mContext.sendBroadcast(new Intent(createAction(cls)));
    }
}

/*
 * Caches one helper per preferences file name and sends typed reads and writes to that file.
 * instance is the entry point. Every later call opens the file through getPreferences with the
 * Context passed in, so no Context is stored. getData picks its getter from the type of the
 * default, and saveData picks its putter from the type of the value, so a key has to be read with
 * a default of the type it was saved with.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences access by file name. A null file name means the app's default preferences
 * file. Values keep their type: Integer, Long, Boolean, String or Float.
 */
public class SharedPreferencesUtil {

    /**
     * Only the synchronized instance method touches this map, so it is never accessed by two
     * threads at once.
     */
    private static final Map<String, SharedPreferencesUtil> sInstances = new HashMap<>();

    private final String mFileName;

    private SharedPreferencesUtil(String fileName) {
        mFileName = fileName;
    }

    public static synchronized SharedPreferencesUtil instance(String fileName) {
        // null gets a non-null key, so the default file also has exactly one cached helper.
        String key = fileName == null ? "" : fileName;
        SharedPreferencesUtil util = sInstances.get(key);
        if (util == null) {
            util = new SharedPreferencesUtil(fileName);
            sInstances.put(key, util);
        }
        return util;
    }

    private SharedPreferences getPreferences(Context context) {
        // packageName + "_preferences" is the name PreferenceManager uses, so a null file name
        // reads the same file as getDefaultSharedPreferences.
        String name = mFileName == null ? context.getPackageName() + "_preferences" : mFileName;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reads key with the type of def, e.g. def 0L reads a Long. Returns def when the key is absent
     * or stored with another type.
     */
    public Object getData(Context context, String key, Object def) {
        SharedPreferences sp = getPreferences(context);
        if (!sp.contains(key)) {
            return def;
        }
        try {
            // Only def's type chooses the getter. Reading a stored Long with def 0 (an Integer)
            // makes getInt throw ClassCastException, and def comes back.
            if (def instanceof Integer) {
                return sp.getInt(key, (Integer) def);
            } else if (def instanceof Long) {
                return sp.getLong(key, (Long) def);
            } else if (def instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) def);
            } else if (def instanceof Float) {
                return sp.getFloat(key, (Float) def);
            } else if (def instanceof String) {
                return sp.getString(key, (String) def);
            }
            // With def null or of any other type, the raw stored value is returned, whatever its
            // type.
            Object value = sp.getAll().get(key);
            return value == null ? def : value;
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * Stores the value with its own type; other types are stored as their toString().
     * Written synchronously, because the crash handler exits right after saving.
     */
    public void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null value removes the key, so a later getData returns its default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything else, such as a Double 1.5, is stored as the String "1.5" and has to be
            // read back with a String default.
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public void removeKey(Context context, String key) {
        // commit is used here too, so the removal is on disk when the method returns.
        getPreferences(context).edit().remove(key).commit();
    }

    public boolean isContainsKey(Context context, String key) {
        return getPreferences(context).contains(key);
    }
}

/*
 * Reads and writes single values and object lists in one private SharedPreferences file named
 * after the package plus "_preferences". Writes go through apply(), so they reach disk
 * asynchronously but are visible to reads right away. Lists are stored as one JSON string under
 * their key and rebuilt with the element class given at read time.
 */
package com.lanneno.gruperas.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Small helper over the app's default SharedPreferences; lists of objects are kept as Gson JSON
 * arrays.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        // Using the application context keeps this helper from holding on to an activity.
        Context appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The list stored under key, or an empty list when there is none.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> cls) {
        String json = preferences.getString(key, "");
        if (json.equals("")) {
            return new ArrayList<T>();
        }
        // The parameterized type makes Gson build elements of cls; with a raw ArrayList type the
        // elements would come back as maps.
        ArrayList<T> list = gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list;
    }

    public void putListObject(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }
}

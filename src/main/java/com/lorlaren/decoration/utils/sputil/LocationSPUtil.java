/*
 * Persists the current location, a chosen city, the full city list and a latitude/longitude pair
 * in one private SharedPreferences file, each under its own key. City objects and the city list
 * are stored as JSON strings made by JsonConverter and parsed back on read, while coordinates are
 * stored as decimal text. Every save writes synchronously with commit, and deleteAll wipes all of
 * these keys at once.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.baidu.mapapi.model.LatLng;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.pages.hotcity.CityData;

public class LocationSPUtil {
    /**
     * Name of the preferences file that every method here uses; all keys below live in it, so
     * deleteAll clears them together.
     */
    private static String LOCATION_SP = "location_sp";
    private static String LOCATION_KEY = "locationStr";
    private static final String LATITUDE_KEY = "latitude_key";
    private static final String LONGITUDE_KEY = "longitude_key";
    private static String SELECT_CITY_KEY = "select_city_key";
    private static String CITY_LIST = "city_list";

    /**
     * Clears only this file; the column and type preference files are separate and keep their
     * data.
     */
    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }


    public static void saveLocation(Context context, City city) {
        // A null city is ignored, so a previously saved location stays in place.
        if (city != null) {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            String json = JsonConverter.toJsonString(city);
            editor.putString(LOCATION_KEY, json);
            editor.commit();
        }
    }


    public static City getLocation(Context context) {
        City city = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            String result = sp.getString(LOCATION_KEY, "");
            city = JsonConverter.parseObjectFromJsonString(result, City.class);
        } catch (Exception e) {
        }

        // Readers never get null: when nothing is stored, or parsing throws or yields null, a
        // blank City is returned, so callers must check its fields rather than the reference.
        if (city == null) {
            city = new City();
        }
        return city;
    }

    public static void saveLatLngLocation(Context context, LatLng latLng) {
        if (latLng != null) {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            // Both coordinates are written with String.valueOf, so a latitude of 31.23 reads back
            // as the text "31.23" and the caller must parse it.
            editor.putString(LATITUDE_KEY, String.valueOf(latLng.latitude));
            editor.putString(LONGITUDE_KEY, String.valueOf(latLng.longitude));
            editor.commit();
        }
    }


    /**
     * Returns the empty string when no latitude has been saved, and null only if reading the
     * preferences throws.
     */
    public static String getLatitude(Context context) {
        String result = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            result = sp.getString(LATITUDE_KEY, "");
        } catch (Exception e) {
        }
        return result;
    }

    public static String getLongitude(Context context) {

        String result = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            result = sp.getString(LONGITUDE_KEY, "");
        } catch (Exception e) {
        }

        return result;
    }

    public static void saveSelectCity(Context context, City city) {
        if (city != null) {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            String json = JsonConverter.toJsonString(city);
            editor.putString(SELECT_CITY_KEY, json);
            editor.commit();
        }
    }


    public static City getSelectCity(Context context) {
        City city = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            String result = sp.getString(SELECT_CITY_KEY, "");
            city = JsonConverter.parseObjectFromJsonString(result, City.class);
        } catch (Exception e) {
        }
        if (city == null) {
            city = new City();
        }
        return city;
    }

    /**
     * A null CityData is skipped; otherwise the whole list replaces the previous one under
     * CITY_LIST.
     */
    public static void saveAllCity(Context context, CityData cityData) {
        if (cityData != null) {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            String json = JsonConverter.toJsonString(cityData);
            editor.putString(CITY_LIST, json);
            editor.commit();
        }
    }


    public static CityData getAllCity(Context context) {
        CityData cityData = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
            String result = sp.getString(CITY_LIST, "");
            cityData = JsonConverter.parseObjectFromJsonString(result, CityData.class);
        } catch (Exception e) {
        }
        if (cityData == null) {
            cityData = new CityData();
        }
        return cityData;
    }
}

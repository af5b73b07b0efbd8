package mature.dating.adult.utils;

import android.content.Context;
import android.content.SharedPreferences;

import mature.dating.adult.models.People;
import mature.dating.adult.models.Settings;

/**
 * The signed-in user, kept in the shared preferences file "me" (the README lists its keys): id,
 * token, profile, search settings, last coordinates and whether the people screen was set up.
 */
public class Me {
    private final SharedPreferences prefs;

    public Me(Context context) {
        prefs = context.getSharedPreferences("me", Context.MODE_PRIVATE);
    }

    public String loadId() {
        return prefs.getString("id", "");
    }

    public String loadToken() {
        return prefs.getString("token", "");
    }

    /** The signed-in user; empty fields on a fresh install. */
    public People loadMe() {
        String none = "";
        return new People(loadId(), none, prefs.getString("first_name", none), none, none, none,
                none, none, none, prefs.getString("birthday", none), none, none, none, none, none,
                none, none, none, none, none, none, none, null, none, false,
                prefs.getString("payableAndroid", none), prefs.getInt("paytimeAndroid", 0), null);
    }

    /** The saved search settings, or null when none were saved. */
    public Settings loadSettings() {
        if (!prefs.contains("settings_men")) {
            return null;
        }
        return new Settings(prefs.getBoolean("settings_men", true),
                prefs.getBoolean("settings_women", true),
                prefs.getString("settings_language", "--"),
                prefs.getInt("settings_ageTop", 100), prefs.getInt("settings_ageDown", 18),
                prefs.getInt("settings_distanceTop", 350), prefs.getInt("settings_distanceDown", 0));
    }

    public Float loadLatitude() {
        return prefs.contains("latitude") ? prefs.getFloat("latitude", 0) : null;
    }

    public Float loadLongtitude() {
        return prefs.contains("longtitude") ? prefs.getFloat("longtitude", 0) : null;
    }

    public void saveLatitude(float latitude) {
        prefs.edit().putFloat("latitude", latitude).apply();
    }

    public void saveLongtitude(float longtitude) {
        prefs.edit().putFloat("longtitude", longtitude).apply();
    }

    public boolean loadCalledP() {
        return prefs.getBoolean("calledP", false);
    }

    public void setCalledP(boolean called) {
        prefs.edit().putBoolean("calledP", called).apply();
    }
}

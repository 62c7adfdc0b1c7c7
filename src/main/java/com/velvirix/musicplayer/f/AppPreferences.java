package com.velvirix.musicplayer.f;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings share one preferences file and one editor. Each setter calls commit(), which writes
 * to disk before returning, so avoid calling setters on the main thread in tight loops.
 */
public class AppPreferences {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private String shuffleKey = "is_shuffle";
    private String repeatKey = "is_repeat";
    private String xiaomiCheckKey = "is_xiaomi_check";
    private String adAfterClickKey = "ad_after_click";
    private String favoritePlaylistKey = "favorite_playlist_id";

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("COUNT_PREF", Context.MODE_APPEND);
        editor = preferences.edit();
    }

    public int getAdAfterClick() {
        return preferences.getInt(adAfterClickKey, 0);
    }

    public void setAdAfterClick(int adAfterClick) {
        editor.putInt(adAfterClickKey, adAfterClick).commit();
    }

    public void setShuffle(Boolean value) {
        editor.putBoolean(shuffleKey, value).commit();
    }

    public Boolean isShuffle() {
        return preferences.getBoolean(shuffleKey, false);
    }

    public void setXiaomiCheck(Boolean value) {
        editor.putBoolean(xiaomiCheckKey, value).commit();
    }

    public void setRepeat(int value) {
        editor.putInt(repeatKey, value).commit();
    }

    /**
     * Without a stored value, repeat defaults to 1, not 0.
     */
    public int getRepeat() {
        return preferences.getInt(repeatKey, 1);
    }

    public void setFavoritePlaylistId(int id) {
        editor.putInt(favoritePlaylistKey, id).commit();
    }

    /**
     * Returns 0 when no favourite playlist id has been stored.
     */
    public int getFavoritePlaylistId() {
        return preferences.getInt(favoritePlaylistKey, 0);
    }

    public Boolean isXiaomiCheck() {
        return preferences.getBoolean(xiaomiCheckKey, false);
    }
}

package com.sysabex.connected.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings: info dialogs already seen, the sign-in data kept for remember-me, the
 * camera being set up and the cameras whose upgrade offer is not to be shown again.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    /**
     * The constructor is private; instances come only from getInstance.
     */
    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper over the same "app_preferences" file, so all instances see
     * the same stored values.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    /**
     * A key never written counts as pending, so every info dialog shows until its flag is marked
     * seen.
     */
    private boolean isPending(String key) {
        return !preferences.getBoolean(key, false);
    }

    private void markSeen(String key) {
        // commit() writes synchronously, so the flag is stored before this returns.
        preferences.edit().putBoolean(key, true).commit();
    }

    private void put(String key, String value) {
        // A null value removes the key, so the matching getter answers its default again (null for
        // token, secret and SOL fields).
        preferences.edit().putString(key, value).commit();
    }

    public boolean isCamerasInfoPending() {
        return isPending("info.cameras");
    }

    public void markCamerasInfoSeen() {
        markSeen("info.cameras");
    }

    public boolean isSettingsInfoPending() {
        return isPending("info.settings");
    }

    public void markSettingsInfoSeen() {
        markSeen("info.settings");
    }

    public boolean isSetupInfoPending() {
        return isPending("info.setup");
    }

    public void markSetupInfoSeen() {
        markSeen("info.setup");
    }

    public boolean shouldShowRecordsSearchInfo() {
        return isPending("info.records");
    }

    public void markRecordsInfoSeen() {
        markSeen("info.records");
    }

    public boolean shouldShowAlarmsSearchInfo() {
        return isPending("info.alarms");
    }

    public void markAlarmsInfoSeen() {
        markSeen("info.alarms");
    }

    public boolean isSetupWifiAgainPending() {
        return isPending("info.setup.wifi.again");
    }

    public void markSetupWifiAgainSeen() {
        markSeen("info.setup.wifi.again");
    }

    public String getToken() {
        return preferences.getString("token", null);
    }

    public void setToken(String token) {
        put("token", token);
    }

    public String getSecret() {
        return preferences.getString("secret", null);
    }

    public void setSecret(String secret) {
        put("secret", secret);
    }

    /** The signed-in user's name, "" when nobody is signed in. */
    public String getUserName() {
        return preferences.getString("user.name", "");
    }

    public void setUserName(String userName) {
        put("user.name", userName);
    }

    public String getSolUsername() {
        return preferences.getString("sol.user", null);
    }

    public String getSolPass() {
        return preferences.getString("sol.pass", null);
    }

    public void setSolCredentials(String username, String password) {
        put("sol.user", username);
        put("sol.pass", password);
    }

    /** Keeps the secret shown in the set-up QR code and the name of the camera being set up. */
    public void saveCameraInfo(int secret, String cameraName) {
        preferences.edit().putInt("setup.secret", secret).putString("setup.camera.name", cameraName).commit();
    }

    public int getRandomSecret() {
        // 0 when no set-up secret has been saved.
        return preferences.getInt("setup.secret", 0);
    }

    public boolean hasMacId(String macId) {
        // With nothing stored, the empty default set makes every camera answer false.
        return preferences.getStringSet("mac.ids", new HashSet<String>()).contains(macId);
    }

    public void addMacId(String macId) {
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back.
        Set<String> macIds = new HashSet<String>(preferences.getStringSet("mac.ids", new HashSet<String>()));
        macIds.add(macId);
        preferences.edit().putStringSet("mac.ids", macIds).commit();
    }

    /** Nothing in the app turns the subscription and offer checks off, so this answers false. */
    public boolean getSessionActive() {
        return false;
    }
}

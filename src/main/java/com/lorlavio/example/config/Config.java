/*
 * Reads and writes the user's settings as typed key/value pairs in one private SharedPreferences
 * file, which is fetched through the App instance on every call. A getter returns a fixed default
 * for a key never written: an empty string, false or zero. Setters use apply(), so the disk write
 * happens in the background while later reads in the same process already see the new value.
 */
package com.lorlavio.example.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlavio.example.App;

/**
 * The signed-in user's settings, kept in the app's preferences file.
 */
public class Config {
    public static final String PREFS_NAME = "lorlavio_config";

    /**
     * Looked up on each access; Android returns the same SharedPreferences instance for the same
     * name within a process, so nothing is cached here.
     */
    private static SharedPreferences prefs() {
        return App.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserType() {
        return prefs().getString("user_type", "");
    }

    public static boolean getIsBoarding() {
        return prefs().getBoolean("is_boarding", false);
    }

    public static boolean getSingleDeviceMode() {
        return prefs().getBoolean("single_device_mode", false);
    }

    public static boolean getSingleDeviceModeCheck() {
        return prefs().getBoolean("single_device_mode_check", false);
    }

    public static boolean getNewDevice() {
        return prefs().getBoolean("new_device", false);
    }

    /**
     * Time of the last access request, in ms.
     */
    public static long getRequestTime() {
        // Reads 0 when no request time has been stored.
        return prefs().getLong("request_time", 0);
    }

    public static String getJwtToken() {
        return prefs().getString("jwt_token", "");
    }

    public static String getCurrentStudentId() {
        return prefs().getString("current_student_id", "");
    }

    public static void setCurrentStudentId(String studentId) {
        prefs().edit().putString("current_student_id", studentId).apply();
    }

    public static String getCurrentParentChildrenData() {
        return prefs().getString("current_parent_children_data", "");
    }

    public static void setCurrentParentChildrenData(String childrenJson) {
        prefs().edit().putString("current_parent_children_data", childrenJson).apply();
    }

    public static boolean getScreenShotMode() {
        return prefs().getBoolean("screen_shot_mode", false);
    }

    /**
     * How many times this material has been opened.
     */
    public static int getMaterialAccess(String materialId) {
        // Each material has its own key, so the material with id m1 is counted under
        // material_access_m1, and a material never opened reads 0.
        return prefs().getInt("material_access_" + materialId, 0);
    }

    public static void setMaterialAccess(int count, String materialId) {
        prefs().edit().putInt("material_access_" + materialId, count).apply();
    }

    public static String getUserName() {
        return prefs().getString("user_name", "");
    }

    public static String getUserNo() {
        return prefs().getString("user_no", "");
    }

    public static void setTestsStudent(String testsJson) {
        prefs().edit().putString("tests_student", testsJson).apply();
    }

    public static String getSelectedBatchId() {
        return prefs().getString("selected_batch_id", "");
    }
}

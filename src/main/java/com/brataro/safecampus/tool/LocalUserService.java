/*
 * Keeps the signed-in user's identity, credentials and profile data in shared preferences, through
 * static store, get and clear methods that each use one fixed key. The string getters check that
 * the key exists first, so an absent value comes back as null, and an absent main-parent flag
 * comes back as false. Student and parent objects are saved and read by SharedPreferenceUtils
 * helpers, and their clear methods remove the same key those helpers use.
 */
package com.brataro.safecampus.tool;

import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.utils.SharedPreferenceUtils;

import java.util.List;

/**
 * 本地用户信息存储类
 */
public class LocalUserService {

    public static String getUid() {
        String s = null;
        if (SharedPreferenceUtils.contain("user_id")) {
            s = SharedPreferenceUtils.getString("user_id");
        }
        return s;
    }

    public static void storeUid(String uid) {
        SharedPreferenceUtils.store("user_id", uid);
    }

    public static void clearUid() {
        SharedPreferenceUtils.remove("user_id");
    }

    public static String getUname() {
        String s = null;
        if (SharedPreferenceUtils.contain("user_name")) {
            s = SharedPreferenceUtils.getString("user_name");
        }
        return s;
    }

    public static void storeUname(String name) {
        SharedPreferenceUtils.store("user_name", name);
    }

    public static void clearUname() {
        SharedPreferenceUtils.remove("user_name");
    }

    public static String getToken() {
        String s = null;
        if (SharedPreferenceUtils.contain("token")) {
            s = SharedPreferenceUtils.getString("token");
        }
        return s;
    }

    public static void storeToken(String token) {
        SharedPreferenceUtils.store("token", token);
    }

    public static void clearToken() {
        SharedPreferenceUtils.remove("token");
    }

    public static String getUpassword() {
        String s = null;
        if (SharedPreferenceUtils.contain("user_password")) {
            s = SharedPreferenceUtils.getString("user_password");
        }
        return s;
    }

    public static void storeUpassword(String pwd) {
        SharedPreferenceUtils.store("user_password", pwd);
    }

    /**
     * An absent "user_is_main" key means false.
     */
    public static boolean getIsMainParent() {
        boolean s = false;
        if (SharedPreferenceUtils.contain("user_is_main")) {
            s = SharedPreferenceUtils.getBoolean("user_is_main");
        }
        return s;
    }

    public static void storeIsMainParent(boolean isMain) {
        SharedPreferenceUtils.store("user_is_main", isMain);
    }

    public static void clearUpassword() {
        SharedPreferenceUtils.remove("user_password");
    }

    /**
     * Unlike the other getters, an absent key counts as true and that default is written back. The
     * first read of any key therefore returns true and creates the key; later reads return
     * whatever storeDBState last saved.
     */
    public static boolean getDBState(String key) {
        boolean s = true;
        if (SharedPreferenceUtils.contain(key)) {
            s = SharedPreferenceUtils.getBoolean(key);
        } else {
            storeDBState(key, true);
        }

        return s;
    }

    public static void storeDBState(String key, boolean isUpdate) {
        SharedPreferenceUtils.store(key, isUpdate);
    }

    /**
     * After removal, the next getDBState returns true again and stores it.
     */
    public static void clearDBState(String key) {
        SharedPreferenceUtils.remove(key);
    }

    /**
     * The list is written under "student_info", the key that getStudentInfo reads and
     * clearStudentInfo removes.
     */
    public static void storeStudentInfo(List<Student> students) {
        SharedPreferenceUtils.saveStudent(students, "student_info");
    }

    public static List<Student> getStudentInfo() {
        return SharedPreferenceUtils.readStudent("student_info");
    }

    public static void clearStudentInfo() {
        SharedPreferenceUtils.remove("student_info");
    }

    /**
     * The user is written under "parent_info", the key that getParentInfo reads and
     * clearParentInfo removes.
     */
    public static void storeParentInfo(User user) {
        SharedPreferenceUtils.saveParent(user, "parent_info");
    }

    public static User getParentInfo() {
        return SharedPreferenceUtils.readParent("parent_info");
    }

    public static void clearParentInfo() {
        SharedPreferenceUtils.remove("parent_info");
    }
}

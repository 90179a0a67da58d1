/*
 * Stores values in the app's default SharedPreferences, either as whole Serializable objects or as
 * plain strings. Objects are saved as Base64 text of Java serialization. The helper methods bind
 * fixed keys: "registerInfo", "userToken" and "versionCode". Every write uses commit, which blocks
 * until the value is stored and reports whether it succeeded.
 */
package com.fenvetia.androidrecruit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvetia.androidrecruit.entity.RegisterEntity;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * SharedPreferences存储工具类
 */
public class SharedPreferencesHelper {
    /**
     * 以JAVA对象的形式存储实体类到preference
     *
     * @param context
     * @param key
     * @param object
     */
    public static void writeObject(Context context, String key, Object object) {
        // A non-Serializable object makes writeObject throw NotSerializableException, an
        // IOException; it is printed and nothing is saved.
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preference.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64 turns the bytes into text that fits a string preference. DEFAULT inserts line
            // breaks, which decode accepts.
            editor.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /*
     * 以JAVA对象的形式从preference读取实体类
     *
     * @param context
     * @param key
     * @return
    */
    public static Object readObject(Context context, String key) {

        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns null when the key is missing, holds an empty string, or fails to
            // deserialize.
            if (preference.contains(key)) {
                String objectval = preference.getString(key, "");
                byte[] buffer = null;
                if (!TextUtils.isEmpty(objectval)) {
                    buffer = Base64.decode(objectval.getBytes(), Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            buffer);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // The stored class must still load with a matching serialVersionUID; otherwise
                    // an InvalidClassException, which is an IOException, ends in null. The fixed
                    // serialVersionUID fields keep saved entities readable.
                    return ois.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void saveRegisterInfo(Context context, RegisterEntity registerEntity) {
        writeObject(context, "registerInfo", registerEntity);
    }

    public static RegisterEntity getRegisterInfo(Context context) {
        // The cast throws ClassCastException if the key holds an object of another type.
        return (RegisterEntity) readObject(context, "registerInfo");
    }

    public static void saveUserToken(Context context, UserTokenEntity.UserToken userToken) {
        writeObject(context, "userToken", userToken);
    }

    public static UserTokenEntity.UserToken getUserToken(Context context) {
        return (UserTokenEntity.UserToken) readObject(context, "userToken");
    }

    private static boolean removeKey(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        // Returns false when the write could not be stored.
        return edit.commit();
    }

    public static boolean clearUserToken(Context context){
        return removeKey(context,"userToken");
    }

    public static boolean clearRegisterInfo(Context context){
        return removeKey(context,"registerInfo");
    }

    public static boolean saveVersionCode(Context context, int code) {
        // The int is stored as text; for example, 12 becomes "12".
        return putString(context, "versionCode", "" + code);
    }

    public static int getVersionCode(Context context) {
        String versionCode = getString(context, "versionCode");
        // A missing or empty value gives 0; text that is not a number makes parseInt throw
        // NumberFormatException.
        return !TextUtils.isEmpty(versionCode) ? Integer.parseInt(versionCode) : 0;
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returning null separates a missing key from a stored empty string.
        return sp.contains(key) ? sp.getString(key, "") : null;
    }
}

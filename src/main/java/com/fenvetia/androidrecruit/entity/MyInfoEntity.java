/*
 * Turns a JSON response that carries the user's entry or an error into this object. toObject maps
 * the "user_entry" object onto RegisterEntity with Gson and takes the "err_msg" of the first
 * "errors" element. A JSONException is printed, and the instance is returned with whatever fields
 * were already set.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoEntity implements Serializable {
    private static final long serialVersionUID = 3246716100677088291L;

    /**
     * Null when "user_entry" is absent or parsing failed before reaching it.
     */
    public RegisterEntity registerEntity;

    public String error;

    public static MyInfoEntity toObject(String json) {
        MyInfoEntity myInfoEntity = new MyInfoEntity();
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("user_entry")) {
                myInfoEntity.registerEntity = gson.fromJson(jsonObject.getString("user_entry"), RegisterEntity.class);
            }

            if (jsonObject.has("errors")) {
                myInfoEntity.error = (jsonObject.getJSONArray("errors")).getJSONObject(0).getString("err_msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myInfoEntity;
    }
}

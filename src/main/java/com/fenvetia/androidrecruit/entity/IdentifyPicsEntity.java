/*
 * Turns a JSON response into an object that holds either three picture strings or an error
 * message. toObject builds a fresh instance and reads the "user_ic_pics" key through Gson into
 * UserIcPics. It then takes the "err_msg" of the first "errors" entry. A JSONException is printed
 * and the partly filled instance is still returned, so callers must check both fields for null.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyPicsEntity implements Serializable {
    private static final long serialVersionUID = 5391027713067988478L;

    public UserIcPics user_ic_pics;

    public String error;


    /**
     * The two keys are checked independently, so one response can fill both fields, and a missing
     * key leaves its field null. Only index 0 of "errors" is read; an empty array makes
     * getJSONObject(0) throw a JSONException, which is caught below and leaves error null.
     */
    public static IdentifyPicsEntity toObject(String json) {
        IdentifyPicsEntity identifyPicsEntity = new IdentifyPicsEntity();
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("user_ic_pics")) {
                identifyPicsEntity.user_ic_pics = gson.fromJson(jsonObject.getString("user_ic_pics"), UserIcPics.class);
            }

            if (jsonObject.has("errors")) {
                identifyPicsEntity.error = (jsonObject.getJSONArray("errors")).getJSONObject(0).getString("err_msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return identifyPicsEntity;
    }

    /**
     * Gson fills these fields by matching the JSON key names exactly, so a renamed field stops
     * receiving its value.
     */
    public class UserIcPics  implements Serializable{
        private static final long serialVersionUID = 389100140713222739L;
        private String ic_pic_back;
        private String ic_pic_front;
        private String ic_pic_selfie;

        public String getIc_pic_back() {
            return ic_pic_back;
        }

        public String getIc_pic_front() {
            return ic_pic_front;
        }

        public String getIc_pic_selfie() {
            return ic_pic_selfie;
        }

        public void setIc_pic_back(String ic_pic_back) {
            this.ic_pic_back = ic_pic_back;
        }

        public void setIc_pic_front(String ic_pic_front) {
            this.ic_pic_front = ic_pic_front;
        }

        public void setIc_pic_selfie(String ic_pic_selfie) {
            this.ic_pic_selfie = ic_pic_selfie;
        }
    }
}

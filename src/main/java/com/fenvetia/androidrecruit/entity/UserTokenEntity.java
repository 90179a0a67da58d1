/*
 * Reads a response in which the "user" object becomes a UserToken via Gson and the first entry of
 * "errors" supplies an error message. Both can be set from the same response, and either stays
 * null when its key is absent.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTokenEntity implements Serializable {
    //序列化
    private static final long serialVersionUID = 8787276946712773719L;

    public  UserToken userToken;


    // 解析
    public static UserTokenEntity toObject(String json) {
        UserTokenEntity userTokenEntity = new UserTokenEntity();
        Gson gson = new Gson();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject.has("user")) {
                userTokenEntity.userToken = gson.fromJson(jsonObject.getString("user"), UserToken.class);
            }
            // Only errors[0].err_msg is kept. An empty errors array or a missing err_msg throws
            // JSONException, which is caught, leaving error null while an already parsed userToken
            // stays set.
            if (jsonObject.has("errors")) {
                userTokenEntity.error = jsonObject.getJSONArray("errors").getJSONObject(0).getString("err_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userTokenEntity;
    }

    public String error;

    public class UserToken implements Serializable {

        private static final long serialVersionUID = -6008021890761572096L;

        private String nickname;
        private String access_token;
        private int id;

        public String getNickname() {
            return nickname;
        }

        public String getAccess_token() {
            return access_token;
        }

        public int getId() {
            return id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

}

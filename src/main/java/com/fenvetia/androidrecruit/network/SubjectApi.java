/*
 * Builds and sends the app's HTTP calls to one subject API server through a single ApiClient owned
 * by a lazily created singleton. Each public method fixes an endpoint path under the base URL. For
 * a GET it appends query parameters to the URL; for a POST it fills a JSONObject and wraps it as a
 * UTF-8 JSON body. It then hands the URL, body and the caller's ResponseCallback to the client.
 * The methods return nothing, so a response can only reach the caller through that callback.
 * Callers get the object through getInstance, and every method uses the same client, including the
 * logoff-dialog flag that getUserInfo sets.
 */
package com.fenvetia.androidrecruit.network;

import android.content.Context;
import android.text.TextUtils;

import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.entity.Question;
import com.fenvetia.androidrecruit.entity.RegisterEntity;
import com.fenvetia.androidrecruit.entity.WashOut;
import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the shared client, so the same instance can serve every screen; every
 * request passes false as the client's last argument.
 */
public class SubjectApi {

    // 可用系统属性subject.api.url指向其他服务器
    private static final String BASE_URL_SUBJECT_API = System.getProperty("subject.api.url", "https://api.subjects.example:3001/subject_api/mobile/");
    /**
     * Precomputed because these two URLs are used without a path of their own; the others are
     * assembled inside each method.
     */
    private static final String GET_ALL_PROJECTS = BASE_URL_SUBJECT_API + "projects/all_projects_list.json";
    private static final String USER_IC_PICS_URL = BASE_URL_SUBJECT_API + "user_ic_pics/user_ic_pics_url.json";

    private static SubjectApi instance = null;
    /**
     * Media type attached to every POST body built here; it is public, so other classes may build
     * bodies with the same header.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client per SubjectApi, and since there is only one SubjectApi, all requests in the app
     * that go through this class share it.
     */
    private ApiClient httpClient = new ApiClient();

    private SubjectApi() {
    }

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SubjectApi getInstance() {
        if (instance == null) {
            synchronized (SubjectApi.class) {
                if (instance == null) {
                    instance = new SubjectApi();
                }
            }
        }
        return instance;
    }

    /**
     * The int id is appended as plain digits, e.g. id 7 gives
     * "...medical_institutions/indicate.json?medical_institution_id=7".
     */
    public void getMedicalInstitution(Context context, int id, ResponseCallback callback) {
        String url = BASE_URL_SUBJECT_API + "medical_institutions/indicate.json" + "?medical_institution_id=" + id;
        httpClient.getRequest(context, url, callback, false);
    }

    /**
     * The token is concatenated without URL encoding, so a null token is sent as the text "null",
     * and characters such as & or spaces go through unescaped.
     */
    public void getProjectDetail(Context context, int id, String accessToken, ResponseCallback callback) {
        String url = BASE_URL_SUBJECT_API + "projects/show_project_detail.json" + "?project_id=" + id + "&access_token=" + accessToken;
        httpClient.getRequest(context, url, callback, false);
    }

    public void getAllProjects(Context context, ResponseCallback callback) {
        httpClient.getRequest(context, GET_ALL_PROJECTS, callback, false);
    }

    /**
     * The whole entity is serialized by Gson and reparsed into a JSONObject, so the body has
     * exactly the fields Gson emits; Gson omits null fields by default. If the reparse fails, the
     * empty object created first is sent as "{}".
     */
    public void registerUser(Context context, RegisterEntity registerEntity, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/register_user.json";
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        try {
            jsonObject = new JSONObject(gson.toJson(registerEntity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Paging values go in the JSON body, not the query string, and this endpoint uses the
     * camel-case key "accessToken" rather than "access_token".
     */
    public void getActorElutionList(Context context, String accessToken, int page, int per_page, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "actorElution/list";
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the stack trace is printed and whatever was added before the failure is
        // still sent; the same pattern holds in every POST method below.
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("page", page);
            jsonObject.put("per_page", per_page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Shares its endpoint family and key names with removeFavorite, which differs only in the
     * path.
     */
    public void addFavorite(Context context, String accessToken, int project_id, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "favorite_projects/add_favorite.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("project_id", project_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Sends only the code string; with Android's JSONObject a null code removes the key, so the
     * body becomes "{}".
     */
    public void wxLogin(Context context, String code, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/wx_login.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * The flag is set on the client shared by every method of this singleton before the GET is
     * started, so it is in place when this request's response is handled.
     */
    public void getUserInfo(Context context, String accessToken, ResponseCallback callback, boolean showLogoffDialog) {
        final String url = BASE_URL_SUBJECT_API + "user_entries/user_info.json" + "?access_token=" + accessToken;
        httpClient.setShowLogoffDialog(showLogoffDialog);
        httpClient.getRequest(context, url, callback, false);
    }

    /**
     * Copies the fields of one list item into camel-case keys; the elution start and end values
     * are renamed to startTime and endTime.
     */
    public void saveElution(Context context, String accessToken, WashOut.ResultBean item, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "actorElution/info";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("elutionId", item.getElutionId());
            jsonObject.put("userId", item.getUserId());
            jsonObject.put("actorId", item.getActorId());
            jsonObject.put("projectId", item.getProjectId());
            jsonObject.put("projectName", item.getProjectName());
            jsonObject.put("note", item.getNote());
            jsonObject.put("startTime", item.getElutionStartedAt());
            jsonObject.put("endTime", item.getElutionEndedAt());
            jsonObject.put("viewState", item.getViewState());
            // Android's JSONObject drops a key whose value is null, so a null date is replaced by
            // "" to keep chooseDate present in the body.
            if (item.getChooseDate() == null) {
                jsonObject.put("chooseDate", "");
            } else {
                jsonObject.put("chooseDate", item.getChooseDate());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Each Question getter is written under the key shown beside it, e.g. the question id becomes
     * elutionId and the code becomes signTime; changing a key here changes what the server
     * receives.
     */
    public void userSign(Context context, String accessToken, Question question, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "actorElution/userSign";
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("meid", question.getAnswer());
            jsonObject.put("elutionId", question.getQuestionId());
            jsonObject.put("userId", question.getSortOrder());
            jsonObject.put("actorId", question.getType());
            jsonObject.put("signAddress", question.getTitle());
            jsonObject.put("startTime", question.getHint());
            jsonObject.put("endTime", question.getRemark());
            jsonObject.put("signTime", question.getCode());
            // The options are turned into JSON text by Gson and stored as a string value, so they
            // arrive escaped inside the body rather than as a nested array or object.
            jsonObject.put("answer", gson.toJson(question.getOptions()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Phone and password are sent as given in the body; a null argument removes its key rather
     * than sending null.
     */
    public void login(Context context, String phone, String password, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/login.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Same body as login plus the unionid, sent to the bind endpoint.
     */
    public void wxBind(Context context, String phone, String password, String unionid, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/wx_bind.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unionid", unionid);
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * The three image arguments are passed through as strings under snake-case keys, alongside the
     * token.
     */
    public void authorizeUserPics(Context context, String accessToken, String userIdentification, String userIdentificationBack, String userPhoto, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "user_ic_pics/authorization_user_pics.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("user_identification", userIdentification);
            jsonObject.put("user_identification_back", userIdentificationBack);
            jsonObject.put("user_photo", userPhoto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Validates the first registration step; only agent_code is optional.
     */
    public void checkBasicInfo(Context context, String nickname, String phone, String email, String sms_captcha, String password, String password_confirmation, String agent_code, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/check_basic_info.json";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("nickname", nickname);
            jsonObject.put("phone", phone);
            jsonObject.put("sms_captcha", sms_captcha);
            jsonObject.put("password", password);
            jsonObject.put("password_confirmation", password_confirmation);
            // TextUtils.isEmpty treats both null and "" as empty, so in either case the key is
            // left out instead of being sent blank.
            if (!TextUtils.isEmpty(agent_code))
                jsonObject.put("agent_code", agent_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Every detail, including height, weight and birthday, is sent as a string, with the key order
     * fixed by the puts below.
     */
    public void checkDetailInfo(Context context, String realName, String sex, String residentNum, String healthState, String height, String weight, String nationality, String marriageState, String birthday, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/check_detail_info.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("real_name", realName);
            jsonObject.put("sex", sex);
            jsonObject.put("resident_num", residentNum);
            jsonObject.put("health_state", healthState);
            jsonObject.put("height", height);
            jsonObject.put("weight", weight);
            jsonObject.put("nationality", nationality);
            jsonObject.put("marriage_state", marriageState);
            jsonObject.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Each argument maps to the snake-case key of the same name; a null argument drops its key.
     */
    public void updateUser(Context context, String accessToken, String address, String birthday, String education, String email, String health_state, String height, String introduction, String last_joined_at, String marriage_state, String nationality, String profession, String weight, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "user_entries/update_user.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("address", address);
            jsonObject.put("birthday", birthday);
            jsonObject.put("education", education);
            jsonObject.put("email", email);
            jsonObject.put("health_state", health_state);
            jsonObject.put("height", height);
            jsonObject.put("introduction", introduction);
            jsonObject.put("last_joined_at", last_joined_at);
            jsonObject.put("marriage_state", marriage_state);
            jsonObject.put("nationality", nationality);
            jsonObject.put("profession", profession);
            jsonObject.put("weight", weight);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Project id goes in as a JSON number and the token as a string, the same shape as
     * addFavorite.
     */
    public void applyProject(Context context, int projectId, String accessToken, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "projects/apply_project.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("project_id", projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Takes no parameters; the full institution list is fetched with a plain GET.
     */
    public void getAllInstitutions(Context context, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "medical_institutions/all.json";
        httpClient.getRequest(context, url, callback, false);
    }

    public void removeFavorite(Context context, String accessToken, int project_id, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "favorite_projects/destroy_favorite.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("project_id", project_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * This path has no ".json" suffix, unlike most user endpoints.
     */
    public void sendSmsCaptcha(Context context, String phone, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "sms/send_sms_captcha";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Pairs with sendSmsCaptcha: the captcha sent to the phone is returned here under sms_captcha.
     */
    public void smsLogin(Context context, String phone, String sms_captcha, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/sms_login.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("sms_captcha", sms_captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * The current password, the new one and its confirmation are sent together.
     */
    public void changePassword(Context context, String accessToken, String password, String newPassword, String passwordConfirmation, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/change_password.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("password", password);
            jsonObject.put("new_password", newPassword);
            jsonObject.put("password_confirmation", passwordConfirmation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * The query string is part of the literal, so the token is appended directly after
     * "access_token=".
     */
    public void getSelfAppliedProjects(Context context, String accessToken, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "projects/self_applied_projects_list.json?access_token=" + accessToken;
        httpClient.getRequest(context, url, callback, false);
    }

    /**
     * Both the old and the new number go in the body with the captcha.
     */
    public void changePhone(Context context, String accessToken, String old_phone, String new_phone, String sms_captcha, ResponseCallback callback) {
        final String url = BASE_URL_SUBJECT_API + "users/change_phone.json";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken);
            jsonObject.put("old_phone", old_phone);
            jsonObject.put("new_phone", new_phone);
            jsonObject.put("sms_captcha", sms_captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());
        httpClient.postRequest(context, url, requestBody, callback, false);
    }

    /**
     * Reuses the precomputed USER_IC_PICS_URL and adds only the token.
     */
    public void getUserIcPicsUrl(Context context, String accessToken, ResponseCallback callback) {
        String url = USER_IC_PICS_URL + "?access_token=" + accessToken;
        httpClient.getRequest(context, url, callback, false);
    }

    /**
     * Same raw-concatenation pattern as the other token GETs.
     */
    public void getFavoriteList(Context context, String accessToken, ResponseCallback callback) {
        String url = BASE_URL_SUBJECT_API + "favorite_projects/get_favorite_lists.json" + "?access_token=" + accessToken;
        httpClient.getRequest(context, url, callback, false);
    }

    /**
     * Unlike the other GETs, the keyword is added through HttpUrl, which percent-encodes it. For
     * example, "a b&c" becomes term=a%20b%26c, so spaces and ampersands cannot break the query.
     * HttpUrl.get throws IllegalArgumentException if the base URL is not a valid http or https
     * URL.
     */
    public void searchInstitutions(Context context, String keyWords, ResponseCallback callback) {
        String url = HttpUrl.get(BASE_URL_SUBJECT_API + "medical_institutions/search.json").newBuilder()
                .addQueryParameter("term", keyWords).build().toString();
        httpClient.getRequest(context, url, callback, false);
    }

}

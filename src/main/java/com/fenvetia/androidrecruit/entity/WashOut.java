/*
 * Parses a JSON response whose "result" array holds one object per elution. Each element becomes a
 * ResultBean via Gson, and the beans are returned in array order. Nothing is kept between calls;
 * each call builds a new list.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WashOut {

    /**
     * Returns null when the text is not a JSON object or has no "result" key, and an empty list
     * when result is an empty array. If an element fails part way, it returns the beans parsed
     * before that element, because the list exists before the loop. A null result and an empty
     * list therefore mean different things.
     */
    public static List<ResultBean> parse(String json) {
        List<ResultBean> resultBeanList = null;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("result")) {
                JSONArray array = object.getJSONArray("result");
                resultBeanList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A new Gson is built for each element. Only fromJson is called on it, so the
                    // result matches what one shared instance would give.
                    Gson gson = new Gson();
                    // Gson maps keys onto ResultBean fields by name. A sample key such as
                    // elutionStartedAt fills the field of the same name, keys with no field are
                    // ignored, and missing keys leave null or 0.
                    ResultBean resultBean = gson.fromJson(array.getString(i), ResultBean.class);
                    resultBeanList.add(resultBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBeanList;
    }

    /**
     * One elution entry from the result array. It is Serializable but declares no
     * serialVersionUID, so Java computes one from the class shape, and that id changes when fields
     * change.
     */
    public static class ResultBean implements Serializable{

        /**
         * elutionId : 1233
         * elutionStartedAt : 2017-08-18T00:00:00.000+08:00
         * elutionEndedAt : 2017-10-17T00:00:00.000+08:00
         * projectId : 1240
         * userId : 48959
         * actorId : 50420
         * state : unelut
         * accessToken : 
         * note : 
         * chooseDate : 
         * startTime : 
         * endTime : 
         */

        private int elutionId;
        private String elutionStartedAt;
        private String elutionEndedAt;
        private String projectName;
        private int projectId;
        private int userId;
        private int actorId;
        /**
         * state and viewState are separate strings. The sample shows a state value of "unelut",
         * while viewState is absent from the sample and stays null unless the JSON supplies it.
         */
        private String state;
        private String accessToken;
        private String note;
        private String chooseDate;
        private String startTime;
        private String endTime;
        private String viewState;
        public String getViewState() {
            return viewState;
        }

        public void setViewState(String viewState) {
            this.viewState = viewState;
        }



        public int getElutionId() {
            return elutionId;
        }

        public void setElutionId(int elutionId) {
            this.elutionId = elutionId;
        }

        public String getElutionStartedAt() {
            return elutionStartedAt;
        }

        public void setElutionStartedAt(String elutionStartedAt) {
            this.elutionStartedAt = elutionStartedAt;
        }

        public String getElutionEndedAt() {
            return elutionEndedAt;
        }

        public void setElutionEndedAt(String elutionEndedAt) {
            this.elutionEndedAt = elutionEndedAt;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public int getProjectId() {
            return projectId;
        }

        public void setProjectId(int projectId) {
            this.projectId = projectId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getActorId() {
            return actorId;
        }

        public void setActorId(int actorId) {
            this.actorId = actorId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getChooseDate() {
            return chooseDate;
        }

        public void setChooseDate(String chooseDate) {
            this.chooseDate = chooseDate;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}

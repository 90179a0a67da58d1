/*
 * Turns a single-project JSON response into a Project object or an error message. toObject reads
 * the "project" key through Gson into the inner Project class. It then reads the first "err_msg"
 * of an "errors" array. Both keys are optional and checked independently, so either field may stay
 * null. A JSONException is printed and the partly filled instance is returned, so that exception
 * never reaches the caller.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailEntity implements Serializable {

    private static final long serialVersionUID = 2832920593374731940L;

    /**
     * Null when the response has no "project" key or when parsing stopped before it.
     */
    public Project project;

    /**
     * Holds only the first entry's err_msg; any further entries in "errors" are dropped.
     */
    public String error;

    public static ProjectDetailEntity toObject(String json) {
        ProjectDetailEntity projectDetailEntity = new ProjectDetailEntity();
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("project")) {
                // getString hands back the nested object as JSON text, which Gson parses again. A
                // Gson parse failure throws JsonSyntaxException, which is not a JSONException and
                // so is not caught by the handler below.
                projectDetailEntity.project = gson.fromJson(jsonObject.getString("project"), Project.class);
            }

            // This runs even after "project" was parsed, so a response that carries both keys
            // fills both fields.
            if (jsonObject.has("errors")) {
                projectDetailEntity.error = (jsonObject.getJSONArray("errors")).getJSONObject(0).getString("err_msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return projectDetailEntity;
    }

    /**
     * Gson fills Project by matching JSON key names to field names, for example "demand_count" to
     * demand_count. Keys missing from the JSON leave String fields null, the ints 0 and payment
     * 0.0. The setters only change this in-memory copy after parsing.
     */
    public class Project implements Serializable{
        private static final long serialVersionUID = 8870401793788559930L;

        private String application_ended_at;
        private String avatar_url;
        private String batch_num;
        private String cro_company_name;
        /**
         * Parsed as a whole number; a JSON value such as 12 gives 12.
         */
        private int demand_count;
        private String description;
        private String experiment_process;
        /**
         * favorite, health_state, state and user_apply are kept as raw strings; no value set is
         * enforced here.
         */
        private String favorite;
        private String health_state;

        private String hospital;
        private String hospital_address;
        private int id;
        private String indication;
        private String joining_standard;
        private String name;
        /**
         * Stored as a double, so a JSON integer such as 300 is read as 300.0.
         */
        private double payment;

        private String sponsor_company_name;
        private String state;
        private String user_apply;

        public String getApplication_ended_at() {
            return application_ended_at;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public String getBatch_num() {
            return batch_num;
        }

        public String getCro_company_name() {
            return cro_company_name;
        }

        public int getDemand_count() {
            return demand_count;
        }

        public String getDescription() {
            return description;
        }

        public String getExperiment_process() {
            return experiment_process;
        }

        public String getFavorite() {
            return favorite;
        }

        public String getHealth_state() {
            return health_state;
        }

        public String getHospital() {
            return hospital;
        }

        public String getHospital_address() {
            return hospital_address;
        }

        public int getId() {
            return id;
        }

        public String getIndication() {
            return indication;
        }

        public String getJoining_standard() {
            return joining_standard;
        }

        public String getName() {
            return name;
        }

        public double getPayment() {
            return payment;
        }

        public String getSponsor_company_name() {
            return sponsor_company_name;
        }

        public String getState() {
            return state;
        }

        public String getUser_apply() {
            return user_apply;
        }

        /**
         * Setters mirror the getters one for one and do no validation, so null or empty strings
         * are stored as given.
         */
        public void setApplication_ended_at(String application_ended_at) {
            this.application_ended_at = application_ended_at;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public void setBatch_num(String batch_num) {
            this.batch_num = batch_num;
        }

        public void setCro_company_name(String cro_company_name) {
            this.cro_company_name = cro_company_name;
        }

        public void setDemand_count(int demand_count) {
            this.demand_count = demand_count;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setExperiment_process(String experiment_process) {
            this.experiment_process = experiment_process;
        }

        public void setFavorite(String favorite) {
            this.favorite = favorite;
        }

        public void setHealth_state(String health_state) {
            this.health_state = health_state;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public void setHospital_address(String hospital_address) {
            this.hospital_address = hospital_address;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIndication(String indication) {
            this.indication = indication;
        }

        public void setJoining_standard(String joining_standard) {
            this.joining_standard = joining_standard;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPayment(double payment) {
            this.payment = payment;
        }

        public void setSponsor_company_name(String sponsor_company_name) {
            this.sponsor_company_name = sponsor_company_name;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUser_apply(String user_apply) {
            this.user_apply = user_apply;
        }
    }
}

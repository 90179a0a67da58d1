/*
 * Turns a project-list JSON response into a list of Projects, the current user's status and an
 * error text. toObject first lets Gson read the "projects" array as raw JsonElement items, then
 * maps each item onto Projects. Both the "errors" and the "error" key write to the same error
 * field. A JSONException is printed and the partly filled result is returned.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectsListEntity implements Serializable {

    private static final long serialVersionUID = -7011262999894160680L;

    /**
     * Null when "projects" is absent, and an empty list when the array is empty; the order follows
     * the JSON array.
     */
    public ArrayList<Projects> projectsList;

    public String current_user_status;

    public String error;

    public static ProjectsListEntity toObject(String json) {
        ProjectsListEntity projectsListEntity = new ProjectsListEntity();
        Gson gson = new Gson();
        Projects projects;

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("projects")) {
                // The anonymous TypeToken subclass keeps the generic type ArrayList<JsonElement>
                // available at runtime, which a plain class literal would lose to erasure.
                Type typeProjects = new TypeToken<ArrayList<JsonElement>>() {
                }.getType();
                ArrayList<JsonElement> jsonElementList = gson.fromJson(jsonObject.getString("projects"), typeProjects);
                ArrayList<Projects> projectsArrayList = new ArrayList<>();

                for (JsonElement element : jsonElementList) {
                    // Each item is converted straight from the JSON tree, with no second round
                    // trip through text.
                    projects = new Gson().fromJson(element, Projects.class);
                    projectsArrayList.add(projects);
                }

                projectsListEntity.projectsList = projectsArrayList;
            }

            // Only the first entry of "errors" is used.
            if (jsonObject.has("errors")) {
                projectsListEntity.error = (jsonObject.getJSONArray("errors")).getJSONObject(0).getString("err_msg");
            }

            // This check runs after "errors", so when a response carries both keys, the plain
            // "error" string replaces the err_msg read above.
            if(jsonObject.has("error")){
                projectsListEntity.error= jsonObject.getString("error");
            }


            if (jsonObject.has("current_user_status")) {
                projectsListEntity.current_user_status = jsonObject.getString("current_user_status");
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return projectsListEntity;
    }

    /**
     * Projects is a smaller record than ProjectDetailEntity.Project, and Gson fills it by key
     * name. Missing keys leave strings null and demand_count and id 0.
     */
    public class Projects implements Serializable{
        private static final long serialVersionUID = -651384937546274188L;

        private String application_ended_at;
        private String avatar_url;
        private int demand_count;
        private int id;
        private String name;
        private String state;
        private String user_status;

        public String getApplication_ended_at() {
            return application_ended_at;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public int getDemand_count() {
            return demand_count;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }

        public String getUser_status() {
            return user_status;
        }

        public void setApplication_ended_at(String application_ended_at) {
            this.application_ended_at = application_ended_at;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public void setDemand_count(int demand_count) {
            this.demand_count = demand_count;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUser_status(String user_status) {
            this.user_status = user_status;
        }
    }


}

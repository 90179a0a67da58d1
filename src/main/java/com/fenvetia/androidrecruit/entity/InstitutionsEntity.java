/*
 * Turns a JSON response about medical institutions into a list of records, a single record, an
 * error text, or a mix of these. toObject reads three optional keys in a fixed order: the
 * "medical_institutions" array into hospitalsList, the "medical_institution" object into
 * institution, and the first "errors" entry's "err_msg" into error. Each record is parsed by Gson
 * into the inner Institution class. A JSONException is printed, and whatever was filled before it
 * is returned.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionsEntity implements Serializable{

    private static final long serialVersionUID = -8849785104501462390L;

    /**
     * Holds the record from "medical_institution". When only the list key is present, it is left
     * pointing at the last list element, because the loop below reuses this field.
     */
    public Institution institution;

    /**
     * Null when the response has no "medical_institutions" key, and an empty list when that array
     * is empty.
     */
    public ArrayList<Institution> hospitalsList;

    public String error;

    public static InstitutionsEntity toObject(String json) {
        InstitutionsEntity institutionsEntity = new InstitutionsEntity();
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if(jsonObject.has("medical_institutions")){
                institutionsEntity.hospitalsList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("medical_institutions");
                // Each element is read back as JSON text and parsed again by Gson. For a
                // two-element array, institution ends as element 1, unless a "medical_institution"
                // key overwrites it afterwards.
                for(int i = 0;i<jsonArray.length();i++){
                    institutionsEntity.institution =  gson.fromJson(jsonArray.getString(i), Institution.class);
                    institutionsEntity.hospitalsList.add(institutionsEntity.institution);
                }
            }else{
                // Null marks a response without the list key, so callers can tell that apart from
                // an empty list.
                institutionsEntity.hospitalsList = null;
            }

            // This check runs after the list loop, so a single record from this key replaces
            // whatever the loop left in institution.
            if(jsonObject.has("medical_institution")){
                institutionsEntity.institution =  gson.fromJson(jsonObject.getString("medical_institution"), Institution.class);
            }

            if(jsonObject.has("errors")){
                // Only the first error message is kept; later entries are ignored.
                institutionsEntity.error = (jsonObject.getJSONArray("errors")).getJSONObject(0).getString("err_msg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return institutionsEntity;
    }

    /**
     * Institution has getters only, so its values come from Gson matching JSON key names to field
     * names. Absent keys leave String fields null, id 0 and ec_acceptable false.
     */
    public class Institution implements Serializable{
        private static final long serialVersionUID = 3990601975810393122L;

        private String address;
        private String announcement_date;
        private String avatar;
        private String brief_introduction;
        private String certificate_number;
        private String certified_therapy_area;
        private boolean ec_acceptable;
        private String ec_address;
        private String ec_contacts;
        private String ec_email;
        private String ec_fax;

        private String ec_telephone;
        private String ec_working_days;
        private String email;
        private String fax;
        private int id;
        private String institution_contacts;

        private String name;
        private String phone;
        private String projects;
        private String ratings;
        private String ratings_of_doctor;

        private String ratings_of_hospital;
        private String ratings_of_meals;
        private String ratings_of_nurse;
        private String ratings_of_services;
        private String working_days;



        public String getAddress() {
            return address;
        }

        public String getAnnouncement_date() {
            return announcement_date;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getBrief_introduction() {
            return brief_introduction;
        }

        public String getCertificate_number() {
            return certificate_number;
        }

        public String getCertified_therapy_area() {
            return certified_therapy_area;
        }

        public boolean getEc_acceptable() {
            return ec_acceptable;
        }

        public String getEc_address() {
            return ec_address;
        }

        public String getEc_contacts() {
            return ec_contacts;
        }

        public String getEc_email() {
            return ec_email;
        }

        public String getEc_fax() {
            return ec_fax;
        }

        public String getEc_telephone() {
            return ec_telephone;
        }

        public String getEc_working_days() {
            return ec_working_days;
        }

        public String getEmail() {
            return email;
        }

        public String getFax() {
            return fax;
        }

        public int getId() {
            return id;
        }

        public String getInstitution_contacts() {
            return institution_contacts;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getProjects() {
            return projects;
        }

        public String getRatings() {
            return ratings;
        }

        public String getRatings_of_doctor() {
            return ratings_of_doctor;
        }

        public String getRatings_of_hospital() {
            return ratings_of_hospital;
        }

        public String getRatings_of_meals() {
            return ratings_of_meals;
        }

        public String getRatings_of_nurse() {
            return ratings_of_nurse;
        }

        public String getRatings_of_services() {
            return ratings_of_services;
        }

        public String getWorking_days() {
            return working_days;
        }
    }
}

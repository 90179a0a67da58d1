/*
 * Holds every value of a user registration as a String, with a plain getter and setter for each
 * field and no validation or conversion. It is Serializable with a fixed serialVersionUID, so
 * instances written with Java serialization can be read back as long as the class stays
 * compatible. Every field starts as null and keeps whatever text is set.
 */
package com.fenvetia.androidrecruit.entity;

import java.io.Serializable;

public class RegisterEntity implements Serializable {

    /**
     * Java serialization compares this id on read. Changing it makes previously written instances
     * fail with InvalidClassException. If a field is added while the id is kept, that field reads
     * as null from old data.
     */
    private static final long serialVersionUID = 5416637827057573986L;

    /**
     * Field names are snake_case and the accessor names repeat them, as in getUser_photo and
     * setReal_name, so a rename must change the field and both accessors to keep each pair
     * matching.
     */
    private String user_photo;
    private String real_name;
    private String sex;
    /**
     * birthday, like weight and height below, is kept as free text. No date or number format is
     * enforced here, and an unset value is null, not empty.
     */
    private String birthday;
    private String sms_captcha;
    private String resident_num;
    private String nationality;
    private String email;
    private String phone;
    private String address;
    private String education;
    private String introduction;
    private String user_identification;
    private String user_identification_back;
    private String profession;
    private String weight;
    private String height;
    private String marriage_state;
    private String health_state;
    private String last_joined_at;
    private String agent_code;
    /**
     * password and password_confirmation are separate fields, and nothing in this class compares
     * them. Both are held as plain strings and are included when the object is serialized.
     */
    private String password;
    private String password_confirmation;
    private String nickname;
    private String unionid;

    /**
     * Getters return the stored value directly, and return null for any field never set.
     */
    public String getUser_photo() {
        return user_photo;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSms_captcha() {
        return sms_captcha;
    }

    public String getResident_num() {
        return resident_num;
    }

    public String getNationality() {
        return nationality;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEducation() {
        return education;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getUser_identification() {
        return user_identification;
    }

    public String getUser_identification_back() {
        return user_identification_back;
    }

    public String getProfession() {
        return profession;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getMarriage_state() {
        return marriage_state;
    }

    public String getHealth_state() {
        return health_state;
    }

    public String getLast_joined_at() {
        return last_joined_at;
    }

    public String getAgent_code() {
        return agent_code;
    }

    public String getPassword() {
        return password;
    }

    public String getPassword_confirmation() {
        return password_confirmation;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUnionid() {
        return unionid;
    }

    /**
     * Setters accept any value, including null or empty text, and overwrite the field without
     * checks.
     */
    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSms_captcha(String sms_captcha) {
        this.sms_captcha = sms_captcha;
    }

    public void setResident_num(String resident_num) {
        this.resident_num = resident_num;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setUser_identification(String user_identification) {
        this.user_identification = user_identification;
    }

    public void setUser_identification_back(String user_identification_back) {
        this.user_identification_back = user_identification_back;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setMarriage_state(String marriage_state) {
        this.marriage_state = marriage_state;
    }

    public void setHealth_state(String health_state) {
        this.health_state = health_state;
    }

    public void setLast_joined_at(String last_joined_at) {
        this.last_joined_at = last_joined_at;
    }

    public void setAgent_code(String agent_code) {
        this.agent_code = agent_code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}

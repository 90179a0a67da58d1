/*
 * Turns one JSON object describing an elution into an ElutionDetail. Each top-level key that is
 * present is copied onto a field, and every element of the "question" array is handed to Gson to
 * build a QuestionDetail. All keys are read one after another inside a single try block. A failure
 * on one key therefore skips every key read after it and leaves those fields at their defaults,
 * while keys read earlier stay set. The parser always returns an object and never null, so a
 * failed parse looks like a sparse object and can only be told apart by checking fields.
 */
package com.fenvetia.androidrecruit.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields start at Java defaults (null strings, 0 ints) and change only through the setters,
 * which fromJson calls.
 */
public class ElutionDetail {

    /**
     * note :
     * signAddress :
     * question : [{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"整单说明文字","hint":"录入说明文字","visible":true,"maxLength":50,"multiple":false,"id":4768,"required":true,"minLength":10,"name":"填空类型单选","type":0,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4791,"required":true,"minLength":0,"name":"数字类型","type":6,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4792,"required":true,"minLength":0,"name":"货币","type":8,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4793,"required":true,"minLength":0,"name":"日期","type":5,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"测试整单说明　多行　3","hint":"测试录入说明　多行　3","visible":true,"maxLength":0,"multiple":true,"id":4812,"required":true,"minLength":0,"name":"测试多选  多行","type":0,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"图片类型单选整单说明","hint":"图片类型单选录入说明","visible":true,"maxLength":0,"multiple":false,"id":4813,"required":true,"minLength":0,"name":"图片类型单选","type":1,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4814,"required":true,"minLength":0,"name":"上传图片","type":4,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"测试多选  多行　3","hint":"测试录入说明　多行　3","visible":true,"maxLength":0,"multiple":false,"id":4812,"required":true,"minLength":0,"name":"测试多选  多行","type":0,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"图片类型单选整单说明","hint":"图片类型单选录入说明","visible":true,"maxLength":0,"multiple":false,"id":4813,"required":true,"minLength":0,"name":"图片类型单选","type":1,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4814,"required":true,"minLength":0,"name":"上传图片","type":4,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4791,"required":true,"minLength":0,"name":"数字类型","type":6,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4792,"required":true,"minLength":0,"name":"货币","type":8,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4793,"required":true,"minLength":0,"name":"日期","type":5,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"新加","hint":"新加文本","visible":true,"maxLength":0,"multiple":false,"id":4820,"required":true,"minLength":0,"name":"新加图片","type":4,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4821,"required":true,"minLength":0,"name":"新加数字","type":6,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4822,"required":true,"minLength":0,"name":"新加多选","type":2,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"","hint":"","visible":true,"maxLength":0,"multiple":false,"id":4823,"required":true,"minLength":0,"name":"新加单文本","type":0,"enabled":true},{"defaultValue":"","rowCount":1,"columnCount":0,"remark":"新加个文本","hint":"新加个文本","visible":true,"maxLength":0,"multiple":false,"id":4815,"required":true,"minLength":0,"name":"新加个文本","type":0,"enabled":true}]
     * elutionId : 1235
     * viewState : toelut
     * startTime : 2017-09-03T00:00:00.000+08:00
     * endTime : 2017-09-30T00:00:00.000+08:00
     * projectId : 1242
     * systemDate : 2017-09-04T22:20:57.000+08:00
     */

    private String note;
    private String signAddress;
    /**
     * Stays 0 when the JSON has no elutionId key, so a zero here cannot be told apart from a
     * missing id.
     */
    private int elutionId;
    private String viewState;
    private String startTime;
    private String endTime;
    private String projectName;
    private int projectId;
    private String systemDate;
    /**
     * Filled from the JSON key "question" (singular). It stays null, not empty, when that key is
     * absent or when building the list fails part way.
     */
    private List<QuestionDetail> questions;

    /**
     * Each field is copied only if its key exists, so absent keys keep their defaults. Malformed
     * text yields an object with every field at its default after the stack trace is printed.
     */
    public static ElutionDetail fromJson(String json) {
        ElutionDetail elutionDetail = new ElutionDetail();
        // One Gson instance is shared across all question elements. It maps JSON keys onto
        // QuestionDetail fields by exact name and ignores keys that have no field.
        Gson gson = new Gson();
        JSONArray questionArray;
        JSONObject object;
        try {
            object = new JSONObject(json);
            if (object.has("note")) {
                elutionDetail.setNote(object.getString("note"));
            }
            if (object.has("signAddress")) {
                elutionDetail.setSignAddress(object.getString("signAddress"));
            }
            if (object.has("question")) {
                // The JSON key is "question" while the field is questions, so the two names must
                // be kept in step by hand.
                questionArray = object.getJSONArray("question");
                // The list is attached only after the loop finishes. If any element throws,
                // setQuestions is skipped and the field stays null instead of holding a partial
                // list.
                List<QuestionDetail> questionDetailList = new ArrayList<>();
                for (int i = 0; i < questionArray.length(); i++) {
                    // Elements are parsed in array order and duplicates are not merged. The sample
                    // above has 18 entries in which ids such as 4812 and 4813 appear twice, so the
                    // list gets 18 QuestionDetail objects with those ids repeated.
                    QuestionDetail questionDetail = gson.fromJson(questionArray.getString(i), QuestionDetail.class);
                    questionDetailList.add(questionDetail);
                }
                elutionDetail.setQuestions(questionDetailList);
            }
            // Every key from here on is read after the question array, so an error in any question
            // element leaves elutionId, viewState, both times, the project fields and systemDate
            // unset.
            if (object.has("elutionId")) {
                // A value that is not numeric throws here, and the catch below then also skips
                // every key after this one.
                elutionDetail.setElutionId(object.getInt("elutionId"));
            }
            if (object.has("viewState")) {
                elutionDetail.setViewState(object.getString("viewState"));
            }
            if (object.has("startTime")) {
                elutionDetail.setStartTime(object.getString("startTime"));
            }
            if (object.has("endTime")) {
                elutionDetail.setEndTime(object.getString("endTime"));
            }
            if (object.has("projectName")) {
                elutionDetail.setProjectName(object.getString("projectName"));
            }
            if (object.has("projectId")) {
                elutionDetail.setProjectId(object.getInt("projectId"));
            }
            if (object.has("systemDate")) {
                elutionDetail.setSystemDate(object.getString("systemDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elutionDetail;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setElutionId(int elutionId) {
        this.elutionId = elutionId;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }

    public void setQuestions(List<QuestionDetail> questions) {
        this.questions = questions;
    }

    public String getNote() {
        return note;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }

    public String getViewState() {
        return viewState;
    }

    public void setViewState(String viewState) {
        this.viewState = viewState;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<QuestionDetail> getQuestions() {
        return questions;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * One question definition from the question array, filled only by Gson reflection. Field names
     * must match the JSON keys exactly, and any key that is missing leaves 0, false or null.
     */
    public static class QuestionDetail {
        /**
         * defaultValue :
         * rowCount : 1
         * columnCount : 0
         * remark : 整单说明文字
         * hint : 录入说明文字
         * visible : true
         * maxLength : 50
         * multiple : false
         * id : 4768
         * required : true
         * minLength : 10
         * name : 填空类型单选
         * type : 0
         * enabled : true
         */

        private String defaultValue;
        private int rowCount;
        private int columnCount;
        private String hint;
        private boolean visible;
        /**
         * maxLength and minLength are stored as sent, with no check that minLength is at most
         * maxLength. In the first sample entry they are 50 and 10; most other entries have 0 for
         * both.
         */
        private int maxLength;
        private boolean multiple;
        private int id;
        private boolean required;
        private int minLength;
        private String name;
        private String remark;
        /**
         * The JSON sends type as a number (0, 1, 2, 4, 5, 6 and 8 appear in the sample). Gson
         * reads a number into a String field as its text, so getType returns values such as "0",
         * not an int.
         */
        private String type;
        private boolean enabled;

        public int getId() {
            return id;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public String getName() {
            return name;
        }

        public void setMultiple(boolean multiple) {
            this.multiple = multiple;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Boolean getters use the get prefix rather than is, and return false when the key was
         * missing from the JSON.
         */
        public boolean getRequired() {
            return required;
        }

        public String getHint() {
            return hint;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getRemark() {
            return remark;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public boolean getMultiple() {
            return multiple;
        }

        public String getType() {
            return type;
        }

        public int getMinLength() {
            return minLength;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public int getRowCount() {
            return rowCount;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public boolean getVisible() {
            return visible;
        }

    }
}

/*
 * Plain data holder for one question together with its answer, code and scored options, filled
 * only through setters and with no parsing of its own.
 */
package com.fenvetia.androidrecruit.entity;

import java.util.List;

public class Question {

    /**
     * questionId : 4812
     * sortOrder : 3
     * type : 1
     * title : 测试多选  多行　3
     * hint : 测试录入说明　多行　3
     * remark : 测试整单说明　多行　3
     * answer :
     * code :
     * options : [{"optionId":16069,"score":0},{"optionId":16070,"score":0},{"optionId":16071,"score":0},{"optionId":16072,"score":0}]
     */

    private int questionId;
    private int sortOrder;
    private int type;
    private String title;
    private String hint;
    private String remark;
    private String answer;
    private String code;
    /**
     * Stays null until setOptions is called. The setter keeps the same list object rather than a
     * copy, so later changes to that list show through getOptions.
     */
    private List<Option> options;

    public String getCode() {
        return code;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getType() {
        return type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getRemark() {
        return remark;
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * One option entry with an id, a score and an answer text. It exposes setters only, and
     * nothing in this class reads its fields back.
     */
    public static class Option {
        /**
         * optionId : 16069
         * score : 0
         */

        private int optionId;
        private int score;
        /**
         * answer is absent from the sample entry above and stays null unless setAnswer is called.
         */
        private String answer;

        public void setOptionId(int optionId) {
            this.optionId = optionId;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}

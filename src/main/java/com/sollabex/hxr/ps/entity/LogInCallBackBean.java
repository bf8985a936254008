/*
 * Holds the log-in reply: code and msg as text and a DataBean with the courier's id, names,
 * number, token and review state. Every DataBean field is a String, including personId and
 * personIsReview, so checks on them compare text.
 */
package com.sollabex.hxr.ps.entity;

/**
 * Log-in reply. personName is the phone number the courier logs in with; personIsReview "2"
 * means not yet reviewed.
 */
public class LogInCallBackBean {

    /**
     * Text, so test it with equals rather than ==.
     */
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each field is null until its setter runs.
     */
    public static class DataBean {

        private String personId;
        private String personName;
        private String personPwd;
        private String personRealname;
        private String personNo;
        private String token;
        /**
         * A String, so compare with "2".equals(value), which also copes with null.
         */
        private String personIsReview;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getPersonPwd() {
            return personPwd;
        }

        public void setPersonPwd(String personPwd) {
            this.personPwd = personPwd;
        }

        public String getPersonRealname() {
            return personRealname;
        }

        public void setPersonRealname(String personRealname) {
            this.personRealname = personRealname;
        }

        public String getPersonNo() {
            return personNo;
        }

        public void setPersonNo(String personNo) {
            this.personNo = personNo;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPersonIsReview() {
            return personIsReview;
        }

        public void setPersonIsReview(String personIsReview) {
            this.personIsReview = personIsReview;
        }
    }
}

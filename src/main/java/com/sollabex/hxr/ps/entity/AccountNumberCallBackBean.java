/*
 * Holds the decoded reply of the account-number request: a status code and message at the top
 * level and, under data, one person's figures. The fields and the nested class follow the reply's
 * key names, so a JSON mapper can fill them through the setters. The outer object holds a single
 * DataBean, and data stays null until it is set. A key missing from the reply leaves counts at 0
 * and amounts at 0.0.
 */
package com.sollabex.hxr.ps.entity;

public class AccountNumberCallBackBean {

    /**
     * code is a String, so callers compare it as text, such as "200", rather than as a number.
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
     * Being static, DataBean can be created without an outer instance, so a mapper can build it on
     * its own before passing it to setData.
     */
    public static class DataBean {

        private String personName;
        /**
         * The today-prefixed amounts and counts arrive as the server computed them; nothing here
         * sums them or checks them against totalOrderNum.
         */
        private double todayOrderMoney;
        private int totalOrderNum;
        private String personId;
        private int todayOrderNum;
        private int todayFinishOrderNum;
        private double personBalance;
        private String personNo;
        private double todayOrderPreMoney;

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public double getTodayOrderMoney() {
            return todayOrderMoney;
        }

        public void setTodayOrderMoney(double todayOrderMoney) {
            this.todayOrderMoney = todayOrderMoney;
        }

        public int getTotalOrderNum() {
            return totalOrderNum;
        }

        public void setTotalOrderNum(int totalOrderNum) {
            this.totalOrderNum = totalOrderNum;
        }

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public int getTodayOrderNum() {
            return todayOrderNum;
        }

        public void setTodayOrderNum(int todayOrderNum) {
            this.todayOrderNum = todayOrderNum;
        }

        public int getTodayFinishOrderNum() {
            return todayFinishOrderNum;
        }

        public void setTodayFinishOrderNum(int todayFinishOrderNum) {
            this.todayFinishOrderNum = todayFinishOrderNum;
        }

        public double getPersonBalance() {
            return personBalance;
        }

        public void setPersonBalance(double personBalance) {
            this.personBalance = personBalance;
        }

        public String getPersonNo() {
            return personNo;
        }

        public void setPersonNo(String personNo) {
            this.personNo = personNo;
        }

        public double getTodayOrderPreMoney() {
            return todayOrderPreMoney;
        }

        public void setTodayOrderPreMoney(double todayOrderPreMoney) {
            this.todayOrderPreMoney = todayOrderPreMoney;
        }
    }
}

/*
 * Carries one page of the account log reply: code and msg as text and a DataBean holding the
 * records and the page count. ItemDetailsListListViewAdapter reads each record's remark, amount
 * and creation time.
 */
package com.sollabex.hxr.ps.entity;

import java.util.List;

/**
 * Account log reply.
 */
public class DetailsListCallBackBean {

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
     * One page: its records and the number of pages.
     */
    public static class DataBean {

        /**
         * Null until set; the list adapters call size() on the list they get, so pass an empty
         * list instead.
         */
        private List<RecordsBean> records;
        /**
         * 0 until set, as for any int field.
         */
        private int pages;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        /**
         * One balance change: what it was, the amount (negative when paid out), when.
         */
        public static class RecordsBean {

            private String palRemark;
            /**
             * Its sign picks the adapter's prefix: above zero gets a plus, while zero and below
             * show as formatted.
             */
            private double palMoney;
            /**
             * Passed to TimeUtils.millis2String by the adapter.
             */
            private long createtime;

            public String getPalRemark() {
                return palRemark;
            }

            public void setPalRemark(String palRemark) {
                this.palRemark = palRemark;
            }

            public double getPalMoney() {
                return palMoney;
            }

            public void setPalMoney(double palMoney) {
                this.palMoney = palMoney;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }
        }
    }
}

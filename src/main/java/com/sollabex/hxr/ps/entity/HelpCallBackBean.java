/*
 * Carries one page of help entries: code and msg as text and a DataBean with the records and page
 * count, which ItemHelpActivityListAdapter shows as title and content rows.
 */
package com.sollabex.hxr.ps.entity;

import java.util.List;

/**
 * Help centre reply.
 */
public class HelpCallBackBean {

    /**
     * Text, not a number, so compare it with equals.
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
     * One page: its records and the number of pages.
     */
    public static class DataBean {

        /**
         * Null until set; hand the adapter an empty list instead, since it calls size() on it.
         */
        private List<RecordsBean> records;
        /**
         * 0 until set.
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

        public static class RecordsBean {

            /**
             * Shown as the row title; helpContent below fills the row body.
             */
            private String helpTitle;
            private String helpContent;

            public String getHelpTitle() {
                return helpTitle;
            }

            public void setHelpTitle(String helpTitle) {
                this.helpTitle = helpTitle;
            }

            public String getHelpContent() {
                return helpContent;
            }

            public void setHelpContent(String helpContent) {
                this.helpContent = helpContent;
            }
        }
    }
}

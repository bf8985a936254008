/*
 * Holds the reply listing stored files: code and msg as text and a DataBean with the file records,
 * with no page count, unlike the other list replies.
 */
package com.sollabex.hxr.ps.entity;

import java.util.List;

/**
 * Stored files of one owner (cid).
 */
public class GetImageCallBackBean {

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

    public static class DataBean {

        /**
         * Null until set; the grid adapter needs a non-null list.
         */
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public static class RecordsBean {

            /**
             * Given unchanged to Glide's load by ItemOrderDetailsGoodsImageGridViewAdapter, one
             * image per record.
             */
            private String fileUrl;

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }
        }
    }
}

/*
 * Holds one page of the message list as parsed from the server's JSON reply: the reply's code and
 * msg, a DataBean with the page's records and the total page count, and one RecordsBean per
 * message, whose open flag is list state kept on the client rather than server data.
 */
package com.sollabex.hxr.ps.entity;

import java.util.List;

/**
 * Message list reply.
 */
public class MessageCallBackBean {

    /**
     * Reply status as text, so compare it with equals rather than ==.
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

        private List<RecordsBean> records;
        /**
         * Total number of pages the server holds for this query, not the number of records on this
         * page; 0 if the reply leaves it out.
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
         * messageType "1" is a system message, others order messages. open is not sent by the server:
         * the list keeps its expanded state here.
         */
        public static class RecordsBean {

            private String messageType;
            private String messageRemark;
            /**
             * Creation time as a long; stays 0 when the reply has no createtime.
             */
            private long createtime;
            /**
             * Starts false for every parsed record, so each message shows collapsed until
             * setOpen(true) is called.
             */
            private boolean open;

            public String getMessageType() {
                return messageType;
            }

            public void setMessageType(String messageType) {
                this.messageType = messageType;
            }

            public String getMessageRemark() {
                return messageRemark;
            }

            public void setMessageRemark(String messageRemark) {
                this.messageRemark = messageRemark;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }
        }
    }
}

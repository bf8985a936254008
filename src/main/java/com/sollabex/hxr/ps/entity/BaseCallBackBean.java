package com.sollabex.hxr.ps.entity;

/**
 * Plain server reply {"code":"200","msg":"...","data":...}. code is text, so compare it
 * as a string. data is kept as text (an object or list arrives as its JSON).
 */
public class BaseCallBackBean {

    private String code;
    private String msg;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Plain holder for one entry of an order's status history: two text lines, a date string, an hour
 * string and an int status, each with a getter and setter and no checks.
 */
package com.sollabex.hxr.ps.entity;

public class OrderdetialStautsBean {
    private String detial;
    private String detial1;
    private String time;
    private String timehour;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * status is declared after its accessors, which has no effect on behaviour; it stays 0 until
     * set.
     */
    private int status;

    public String getDetial1() {
        return detial1;
    }

    public void setDetial1(String detial1) {
        this.detial1 = detial1;
    }

    public String getTimehour() {
        return timehour;
    }

    public void setTimehour(String timehour) {
        this.timehour = timehour;
    }

    public void setDetial(String detial) {
        this.detial = detial;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetial() {
        return detial;
    }

    public String getTime() {
        return time;
    }

}

/*
 * Parses the riding route-matrix reply into a list of ResultBean, one per origin and destination
 * pair, each holding distance and duration as ValueBean integers; HomeFragment reads only the
 * first entry and sends its metres and whole minutes with a grab.
 */
package com.sollabex.hxr.ps.entity;

import java.util.List;

/**
 * Route matrix answer of the map web service:
 * {"status":0,"result":[{"distance":{"value":1234},"duration":{"value":300}}]}, metres and seconds.
 */
public class RidingRouteCallBackBean {

    /**
     * Null or empty when the service reports an error; status is not mapped, so this list is the
     * only success signal.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private ValueBean distance;
        private ValueBean duration;

        public ValueBean getDistance() {
            return distance;
        }

        public void setDistance(ValueBean distance) {
            this.distance = distance;
        }

        public ValueBean getDuration() {
            return duration;
        }

        public void setDuration(ValueBean duration) {
            this.duration = duration;
        }
    }

    public static class ValueBean {

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}

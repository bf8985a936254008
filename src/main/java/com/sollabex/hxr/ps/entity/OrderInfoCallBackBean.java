/*
 * Maps the server's order reply, for a page of orders or a single order, onto nested beans: the
 * outer code and msg tell whether the call worked, DataBean carries the page's records and page
 * count, and each RecordsBean is one order with its addresses, coordinates, goods, distances and
 * times. HomeFragment treats a reply as usable only when code equals "200" and data is non-null,
 * appends the records to its adapter's list, and compares pages with its current page number to
 * decide whether more can be loaded.
 */
package com.sollabex.hxr.ps.entity;

import java.util.List;

/**
 * Order list or single order reply.
 */
public class OrderInfoCallBackBean {

    /**
     * Status text; HomeFragment compares it with "200" by equals, so a numeric code in the JSON
     * still arrives here as a String and any other value counts as failure.
     */
    private String code;
    /**
     * Server message; HomeFragment shows it as a toast when the code is not "200" or data is null.
     */
    private String msg;
    /**
     * Null when the reply has no data object, which HomeFragment treats as a failed load.
     */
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
         * Orders on this page; HomeFragment adds them with addAll onto its shared list, so a page
         * is appended to earlier ones unless a refresh cleared the list first.
         */
        private List<RecordsBean> records;
        /**
         * Total page count. Example: pages 3 after loading page 2 leaves load-more on in
         * HomeFragment; after page 3 it turns off because 3 > 3 is false.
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
         * One order. States: 2 waiting, 3 grabbed, 4 picked up, 9 arrived, 8 signed, 6 cancelled.
         * Times are millis. The X fields are latitudes and the Y fields longitudes, as text.
         * orderDistance is sender to receiver in metres, orderPickDistance in kilometres.
         */
        public static class RecordsBean {

            /**
             * Order identifier, kept as text like every other id here.
             */
            private String orderId;
            private String orderNo;
            /**
             * Order type as text; HomeFragment's list asks only for orderType "1".
             */
            private String orderType;
            /**
             * State code as text from the list in the class comment; compare with equals, e.g.
             * "2".equals(getOrderState()) for a waiting order.
             */
            private String orderState;
            private String personId;
            private String userName;
            private String userPhone;
            private String orderAdress;
            /**
             * Latitude as text; it must be parsed before any arithmetic and is null if the reply
             * leaves it out.
             */
            private String orderAdressX;
            /**
             * Longitude as text; written after the X field as "X,Y" it forms a latitude,longitude
             * pair, the order the riding-route request uses.
             */
            private String orderAdressY;
            private String orderAdresseeName;
            private String orderAdresseePhone;
            private String orderToadress;
            /**
             * Same text latitude and longitude convention as the orderAdress pair.
             */
            private String orderToadressX;
            private String orderToadressY;
            private String orderGoodsName;
            /**
             * Nested goods object; null when the reply has no orderGoods, separate from the plain
             * orderGoodsName text.
             */
            private OrderGoodsBean orderGoods;
            /**
             * Whole metres as an int, e.g. 2500 for 2.5 km; compare with orderPickDistance, which
             * is already in kilometres.
             */
            private int orderDistance;
            /**
             * Kilometres as a double, e.g. 1.2; multiply by 1000 before comparing it with
             * orderDistance.
             */
            private double orderPickDistance;
            /**
             * Delivery fee kept as text; parse it before doing sums.
             */
            private String orderDistributionMoney;
            /**
             * Times from here down are epoch milliseconds; a primitive long stays 0 when the reply
             * omits the key, so treat 0 as unset before formatting.
             */
            private long createtime;
            private long orderRobTime;
            private long orderPrePickTime;
            private long orderPickTime;
            private long orderPrePikTime;
            private long orderPikTime;
            private long orderSigningTime;

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public String getOrderType() {
                return orderType;
            }

            public void setOrderType(String orderType) {
                this.orderType = orderType;
            }

            public String getOrderState() {
                return orderState;
            }

            public void setOrderState(String orderState) {
                this.orderState = orderState;
            }

            public String getPersonId() {
                return personId;
            }

            public void setPersonId(String personId) {
                this.personId = personId;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getUserPhone() {
                return userPhone;
            }

            public void setUserPhone(String userPhone) {
                this.userPhone = userPhone;
            }

            public String getOrderAdress() {
                return orderAdress;
            }

            public void setOrderAdress(String orderAdress) {
                this.orderAdress = orderAdress;
            }

            public String getOrderAdressX() {
                return orderAdressX;
            }

            public void setOrderAdressX(String orderAdressX) {
                this.orderAdressX = orderAdressX;
            }

            public String getOrderAdressY() {
                return orderAdressY;
            }

            public void setOrderAdressY(String orderAdressY) {
                this.orderAdressY = orderAdressY;
            }

            public String getOrderAdresseeName() {
                return orderAdresseeName;
            }

            public void setOrderAdresseeName(String orderAdresseeName) {
                this.orderAdresseeName = orderAdresseeName;
            }

            public String getOrderAdresseePhone() {
                return orderAdresseePhone;
            }

            public void setOrderAdresseePhone(String orderAdresseePhone) {
                this.orderAdresseePhone = orderAdresseePhone;
            }

            public String getOrderToadress() {
                return orderToadress;
            }

            public void setOrderToadress(String orderToadress) {
                this.orderToadress = orderToadress;
            }

            public String getOrderToadressX() {
                return orderToadressX;
            }

            public void setOrderToadressX(String orderToadressX) {
                this.orderToadressX = orderToadressX;
            }

            public String getOrderToadressY() {
                return orderToadressY;
            }

            public void setOrderToadressY(String orderToadressY) {
                this.orderToadressY = orderToadressY;
            }

            public String getOrderGoodsName() {
                return orderGoodsName;
            }

            public void setOrderGoodsName(String orderGoodsName) {
                this.orderGoodsName = orderGoodsName;
            }

            public OrderGoodsBean getOrderGoods() {
                return orderGoods;
            }

            public void setOrderGoods(OrderGoodsBean orderGoods) {
                this.orderGoods = orderGoods;
            }

            public int getOrderDistance() {
                return orderDistance;
            }

            public void setOrderDistance(int orderDistance) {
                this.orderDistance = orderDistance;
            }

            public double getOrderPickDistance() {
                return orderPickDistance;
            }

            public void setOrderPickDistance(double orderPickDistance) {
                this.orderPickDistance = orderPickDistance;
            }

            public String getOrderDistributionMoney() {
                return orderDistributionMoney;
            }

            public void setOrderDistributionMoney(String orderDistributionMoney) {
                this.orderDistributionMoney = orderDistributionMoney;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getOrderRobTime() {
                return orderRobTime;
            }

            public void setOrderRobTime(long orderRobTime) {
                this.orderRobTime = orderRobTime;
            }

            public long getOrderPrePickTime() {
                return orderPrePickTime;
            }

            public void setOrderPrePickTime(long orderPrePickTime) {
                this.orderPrePickTime = orderPrePickTime;
            }

            public long getOrderPickTime() {
                return orderPickTime;
            }

            public void setOrderPickTime(long orderPickTime) {
                this.orderPickTime = orderPickTime;
            }

            public long getOrderPrePikTime() {
                return orderPrePikTime;
            }

            public void setOrderPrePikTime(long orderPrePikTime) {
                this.orderPrePikTime = orderPrePikTime;
            }

            public long getOrderPikTime() {
                return orderPikTime;
            }

            public void setOrderPikTime(long orderPikTime) {
                this.orderPikTime = orderPikTime;
            }

            public long getOrderSigningTime() {
                return orderSigningTime;
            }

            public void setOrderSigningTime(long orderSigningTime) {
                this.orderSigningTime = orderSigningTime;
            }

            public static class OrderGoodsBean {

                private String goodsDescribe;
                /**
                 * Goods value as a double, unlike the text fee orderDistributionMoney; format it
                 * before display, e.g. String.format("%.2f", 12.5) gives 12.50.
                 */
                private double goodsMoney;

                public String getGoodsDescribe() {
                    return goodsDescribe;
                }

                public void setGoodsDescribe(String goodsDescribe) {
                    this.goodsDescribe = goodsDescribe;
                }

                public double getGoodsMoney() {
                    return goodsMoney;
                }

                public void setGoodsMoney(double goodsMoney) {
                    this.goodsMoney = goodsMoney;
                }
            }
        }
    }
}

package com.sollabex.hxr.ps.ui.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.adapter.ItemOrderStatusDetailWindowsAdapter;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.entity.OrderdetialStautsBean;
import com.sollabex.hxr.ps.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderStautsPopupWindow extends PopupWindow {

    protected Context context;

    protected View rootView;
    protected TextView orderDetailsWindowsText;
    protected TextView orderStatusDetailsOrderId;
    protected ListView orderStatusDetailsList;

    protected OrderInfoCallBackBean.DataBean.RecordsBean orderBean;

    protected List<OrderdetialStautsBean> orderdetialStautsBeanList = new ArrayList<>();


    protected String time;
    protected String dd;

    protected ItemOrderStatusDetailWindowsAdapter itemOrderStatusDetailWindowsAdapter;


    protected ImageView imgOrderClose;


    public interface OrderStatusCallBack {
        void imgOrderClose(View view);
    }

    public OrderStautsPopupWindow(final OrderInfoCallBackBean.DataBean.RecordsBean order, final Context context, final OrderStatusCallBack orderStatusCallBack) {
        super(context);
        this.context = context;
        this.orderBean = order;
        rootView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_status_detail_windows, null);
        orderDetailsWindowsText = (TextView) rootView.findViewById(R.id.order_details_windows_text);
        orderStatusDetailsOrderId = (TextView) rootView.findViewById(R.id.order_status_details_order_id);
        orderStatusDetailsList = (ListView) rootView.findViewById(R.id.order_status_details_list);
        imgOrderClose = (ImageView) rootView.findViewById(R.id.img_order_close);
        imgOrderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderStatusCallBack.imgOrderClose(view);
            }
        });

        for (int i = 1; i <= Integer.valueOf(order.getOrderState()); i++) {
            switch (i) {
                case 2:
                    OrderdetialStautsBean detial3 = new OrderdetialStautsBean();
                    detial3.setStatus(i);
                    detial3.setDetial("已接单");
                    detial3.setDetial1("准备取件");
                    time = TimeUtils.millis2String(Long.valueOf(order.getOrderRobTime()));
                    detial3.setTime(time.substring(11, 16));
                    detial3.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, detial3);
                    orderDetailsWindowsText.setText(detial3.getDetial1());

                    break;
                case 3:
                    OrderdetialStautsBean detial2 = new OrderdetialStautsBean();
                    detial2.setStatus(i);
                    time = TimeUtils.millis2String(Long.valueOf(order.getOrderRobTime()));
                    detial2.setTime(time.substring(11, 16));
                    detial2.setTimehour(time.substring(5, 11));
                    dd = TimeUtils.millis2String(Long.valueOf(order.getOrderPrePickTime()));
                    dd = dd.substring(11, 16);
                    detial2.setDetial("务必"+dd+"前取件");
                    detial2.setDetial1("配送员到店取件");
                    orderdetialStautsBeanList.add(0, detial2);
                    orderDetailsWindowsText.setText("务必"+dd+"前取件");
                    break;
                case 4:
                    OrderdetialStautsBean detial1 = new OrderdetialStautsBean();
                    detial1.setStatus(i);
                    time = TimeUtils.millis2String(Long.valueOf(order.getOrderPickTime()));
                    detial1.setTime(time.substring(11, 16));
                    detial1.setTimehour(time.substring(5, 11));
                    dd = TimeUtils.millis2String(Long.valueOf(order.getOrderPrePikTime()));
                    dd = dd.substring(11, 16);
                    detial1.setDetial("务必"+dd+"前送达");
                    detial1.setDetial1("取件完成，开始配送");
                    orderdetialStautsBeanList.add(0, detial1);
                    orderDetailsWindowsText.setText("务必"+dd+"前送达");
                    break;
                case 8:
                    if (Integer.valueOf(order.getOrderState()) == 9) {
                        continue;
                    }
                    OrderdetialStautsBean detial0 = new OrderdetialStautsBean();
                    detial0.setStatus(i);
                    detial0.setDetial("等待签收");
                    detial0.setDetial1("快递员已到达等待签收");
                      time = TimeUtils.millis2String(Long.valueOf(order.getOrderPikTime()));
                    detial0.setTime(time.substring(11, 16));
                    detial0.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, detial0);
                    orderDetailsWindowsText.setText(detial0.getDetial1());
                    OrderdetialStautsBean detial11 = new OrderdetialStautsBean();
                    detial11.setStatus(i);
                    detial11.setDetial("已完成");
                    detial11.setDetial1("订单已签收");
                    time = TimeUtils.millis2String(Long.valueOf(order.getOrderSigningTime()));
                    detial11.setTime(time.substring(11, 16));
                    detial11.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, detial11);
                    orderDetailsWindowsText.setText(detial11.getDetial1());
                    break;
                case 9:
                    OrderdetialStautsBean detial = new OrderdetialStautsBean();
                    detial.setStatus(i);
                    detial.setDetial("等待签收");
                    detial.setDetial1("快递员已到达等待签收");
                    time = TimeUtils.millis2String(Long.valueOf(order.getOrderPikTime()));
                    detial.setTime(time.substring(11, 16));
                    detial.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, detial);
                    orderDetailsWindowsText.setText(detial.getDetial1());

                    break;
                default:

            }
        }

        orderStatusDetailsOrderId.setText(order.getOrderNo());
        itemOrderStatusDetailWindowsAdapter = new ItemOrderStatusDetailWindowsAdapter(context, orderdetialStautsBeanList);
        orderStatusDetailsList.setAdapter(itemOrderStatusDetailWindowsAdapter);
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(colorDrawable);

    }
}

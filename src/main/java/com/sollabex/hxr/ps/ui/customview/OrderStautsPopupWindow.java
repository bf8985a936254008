/*
 * Builds a full-screen popup showing an order's number and a timeline of its delivery steps,
 * newest first. All the work happens in the constructor. It inflates the layout and wires the
 * close icon to the caller's callback. It then walks the order state from 1 up to its current
 * value, adding entries for steps 2, 3, 4, 8 and 9, and hands the list to
 * ItemOrderStatusDetailWindowsAdapter. The header text is rewritten at each step, so it ends up
 * describing the latest step reached.
 */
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

    /**
     * Timeline entries; each is inserted at index 0, so the last step reached comes first.
     */
    protected List<OrderdetialStautsBean> orderdetialStautsBeanList = new ArrayList<>();


    /**
     * Scratch values reused across loop passes: the formatted time of the current step and the
     * trimmed deadline.
     */
    protected String time;
    protected String deadline;

    protected ItemOrderStatusDetailWindowsAdapter itemOrderStatusDetailWindowsAdapter;


    protected ImageView imgOrderClose;


    /**
     * The close icon only forwards its click here; the popup does nothing else on that click.
     */
    public interface OrderStatusCallBack {
        void imgOrderClose(View view);
    }

    public OrderStautsPopupWindow(final OrderInfoCallBackBean.DataBean.RecordsBean order, final Context context, final OrderStatusCallBack orderStatusCallBack) {
        super(context);
        this.context = context;
        this.orderBean = order;
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_status_detail_windows, null);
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

        // The state string is parsed with Integer.valueOf, so a non-numeric state throws
        // NumberFormatException. Steps add up: for state "4" the loop visits 1 to 4 and adds
        // entries for 2, 3 and 4. The list ends as [4, 3, 2], and the header shows the delivery
        // deadline. States 1, 5, 6 and 7 add nothing on their own.
        for (int i = 1; i <= Integer.valueOf(order.getOrderState()); i++) {
            switch (i) {
                case 2:
                    OrderdetialStautsBean acceptedStatus = new OrderdetialStautsBean();
                    acceptedStatus.setStatus(i);
                    acceptedStatus.setDetial("已接单");
                    acceptedStatus.setDetial1("准备取件");
                    time = TimeUtils.millis2String(order.getOrderRobTime());
                    // Characters 11 to 15 and 5 to 10 of the formatted time give the clock part
                    // and the date part. With a yyyy-MM-dd HH:mm:ss layout these are HH:mm and
                    // MM-dd followed by a space. A string shorter than 16 characters makes
                    // substring throw.
                    acceptedStatus.setTime(time.substring(11, 16));
                    acceptedStatus.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, acceptedStatus);
                    orderDetailsWindowsText.setText(acceptedStatus.getDetial1());

                    break;
                case 3:
                    OrderdetialStautsBean pickUpStatus = new OrderdetialStautsBean();
                    pickUpStatus.setStatus(i);
                    time = TimeUtils.millis2String(order.getOrderRobTime());
                    pickUpStatus.setTime(time.substring(11, 16));
                    pickUpStatus.setTimehour(time.substring(5, 11));
                    // Only the clock part of the pickup deadline is kept, and it goes into both
                    // the entry text and the header.
                    deadline = TimeUtils.millis2String(order.getOrderPrePickTime());
                    deadline = deadline.substring(11, 16);
                    pickUpStatus.setDetial("务必"+deadline+"前取件");
                    pickUpStatus.setDetial1("配送员到店取件");
                    orderdetialStautsBeanList.add(0, pickUpStatus);
                    orderDetailsWindowsText.setText("务必"+deadline+"前取件");
                    break;
                case 4:
                    OrderdetialStautsBean deliveryStatus = new OrderdetialStautsBean();
                    deliveryStatus.setStatus(i);
                    time = TimeUtils.millis2String(order.getOrderPickTime());
                    deliveryStatus.setTime(time.substring(11, 16));
                    deliveryStatus.setTimehour(time.substring(5, 11));
                    deadline = TimeUtils.millis2String(order.getOrderPrePikTime());
                    deadline = deadline.substring(11, 16);
                    deliveryStatus.setDetial("务必"+deadline+"前送达");
                    deliveryStatus.setDetial1("取件完成，开始配送");
                    orderdetialStautsBeanList.add(0, deliveryStatus);
                    // The header now shows the delivery deadline, replacing the pickup deadline
                    // set at step 3.
                    orderDetailsWindowsText.setText("务必"+deadline+"前送达");
                    break;
                case 8:
                    // State 9 skips this step, so it shows only the waiting entry added at i = 9.
                    // For state 8, an arrival entry and a signed entry are both added, each with
                    // status 8, and the signed entry ends up first.
                    if (Integer.valueOf(order.getOrderState()) == 9) {
                        continue;
                    }
                    OrderdetialStautsBean arrivedStatus = new OrderdetialStautsBean();
                    arrivedStatus.setStatus(i);
                    arrivedStatus.setDetial("等待签收");
                    arrivedStatus.setDetial1("快递员已到达等待签收");
                      time = TimeUtils.millis2String(order.getOrderPikTime());
                    arrivedStatus.setTime(time.substring(11, 16));
                    arrivedStatus.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, arrivedStatus);
                    orderDetailsWindowsText.setText(arrivedStatus.getDetial1());
                    OrderdetialStautsBean signedStatus = new OrderdetialStautsBean();
                    signedStatus.setStatus(i);
                    signedStatus.setDetial("已完成");
                    signedStatus.setDetial1("订单已签收");
                    time = TimeUtils.millis2String(order.getOrderSigningTime());
                    signedStatus.setTime(time.substring(11, 16));
                    signedStatus.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, signedStatus);
                    orderDetailsWindowsText.setText(signedStatus.getDetial1());
                    break;
                case 9:
                    // Reached only when the state is 9 or higher; it adds the
                    // waiting-for-signature entry as the newest item.
                    OrderdetialStautsBean waitingStatus = new OrderdetialStautsBean();
                    waitingStatus.setStatus(i);
                    waitingStatus.setDetial("等待签收");
                    waitingStatus.setDetial1("快递员已到达等待签收");
                    time = TimeUtils.millis2String(order.getOrderPikTime());
                    waitingStatus.setTime(time.substring(11, 16));
                    waitingStatus.setTimehour(time.substring(5, 11));
                    orderdetialStautsBeanList.add(0, waitingStatus);
                    orderDetailsWindowsText.setText(waitingStatus.getDetial1());

                    break;
                default:

            }
        }

        orderStatusDetailsOrderId.setText(order.getOrderNo());
        // The adapter is created only after the loop, so it receives the complete timeline.
        itemOrderStatusDetailWindowsAdapter = new ItemOrderStatusDetailWindowsAdapter(context, orderdetialStautsBeanList);
        orderStatusDetailsList.setAdapter(itemOrderStatusDetailWindowsAdapter);
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key input, such as back, while it is shown.
        this.setFocusable(true);
        // 0xb0000000 is black at alpha 0xb0 of 0xff, about 69% opaque, which dims the screen
        // behind the full-size popup.
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(colorDrawable);

    }
}

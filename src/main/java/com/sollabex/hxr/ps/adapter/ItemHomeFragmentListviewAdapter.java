/*
 * Binds delivery-order records to list rows through a cached view holder. getView inflates a row
 * only when there is no recycled view, and rebinds every field for the current record. Each bind
 * attaches fresh click listeners: the button passes the order id and the X/Y coordinates to the
 * caller's callback, and the row opens OrderDetailsActivity.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.ui.activity.OrderDetailsActivity;
import com.sollabex.hxr.ps.utils.DoubleJiSuan;
import com.sollabex.hxr.ps.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemHomeFragmentListviewAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list reference, so the caller's
     * changes show after notifyDataSetChanged.
     */
    private List<OrderInfoCallBackBean.DataBean.RecordsBean> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private HomeListViewCallBack homeListViewCallBack;

    public interface HomeListViewCallBack {
        /**
         * Receives the order id and the two coordinate strings of the row whose button was
         * clicked.
         */
        void itemButtonClicked(String orderId, String sendPointx, String sendPointy);
    }

    public ItemHomeFragmentListviewAdapter(Context context, List<OrderInfoCallBackBean.DataBean.RecordsBean> objects, HomeListViewCallBack homeListViewCallBack) {
        this.context = context;
        this.objects = objects;
        this.homeListViewCallBack = homeListViewCallBack;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OrderInfoCallBackBean.DataBean.RecordsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and given a holder only when nothing is recycled. Recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_home_fragment_listview, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final OrderInfoCallBackBean.DataBean.RecordsBean object, ViewHolder holder) {

        // Only order type "1" sets this label, and only state "2" sets the waiting text and main
        // colour.
        if (object.getOrderType().equals("1")) {
            holder.itemHomeFragmentOrderType.setText(R.string.order_fragment_send_help);
        }

        if (object.getOrderState().equals("2")) {
            holder.itemHomeFragmentOrderStatus.setText("等待接单>");
            holder.itemHomeFragmentOrderStatus.setTextColor(context.getResources().getColor(R.color.main_color));
        }

        holder.itemHomeFragmentOrderSenderAddress.setText(object.getOrderAdress());
        holder.itemHomeFragmentOrderReceiverAddress.setText(object.getOrderToadress());
        holder.itemHomeFragmentOrderGoodsName.setText(object.getOrderGoodsName());
        holder.itemHomeFragmentOrderCreateTime.setText(TimeUtils.millis2String(object.getCreatetime()));
        // Distances above 1000 metres go to DoubleJiSuan.div with 1000 and 2 and are shown with a
        // km unit, so 1500 takes this path. Exactly 1000 falls to the else branch and shows as
        // "1000米".
        if (object.getOrderDistance() > 1000) {
            holder.itemHomeFragmentOrderDistance.setText(DoubleJiSuan.div(object.getOrderDistance(), 1000, 2) + "公里");
        } else {
            holder.itemHomeFragmentOrderDistance.setText(object.getOrderDistance() + "米");
        }
        // The money value goes through Double.valueOf and is formatted to two decimals in the
        // default locale, so "8.5" becomes "8.50元".
        holder.itemHomeFragmentOrderPostage.setText(String.format("%.2f", Double.valueOf(object.getOrderDistributionMoney())) + "元");

        // Listeners are set again on every bind so the captured object is the record at this
        // position, not one from an earlier use of the recycled row.
        holder.itemHomeFragmentOrderRobbingOrdersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeListViewCallBack.itemButtonClicked(object.getOrderId(), object.getOrderAdressX(), object.getOrderAdressY());
            }
        });

        holder.itemHomeFragmentOrderLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the order id is passed on, under the extra key "orderId".
                Intent toOrderDetails = new Intent(context, OrderDetailsActivity.class);
                toOrderDetails.putExtra("orderId", object.getOrderId());
                context.startActivity(toOrderDetails);
            }
        });
    }

    /**
     * Holds the row's views, looked up once per inflated row so later binds skip findViewById.
     */
    protected class ViewHolder {

        private LinearLayout itemHomeFragmentOrderLl;
        private TextView itemHomeFragmentOrderType;
        private TextView itemHomeFragmentOrderStatus;
        private TextView itemHomeFragmentOrderSenderAddress;
        private TextView itemHomeFragmentOrderReceiverAddress;
        private TextView itemHomeFragmentOrderGoodsName;
        private TextView itemHomeFragmentOrderCreateTime;
        private TextView itemHomeFragmentOrderDistance;
        private TextView itemHomeFragmentOrderPostage;
        private Button itemHomeFragmentOrderRobbingOrdersBtn;

        public ViewHolder(View view) {
            itemHomeFragmentOrderLl = (LinearLayout) view.findViewById(R.id.item_home_fragment_ll);
            itemHomeFragmentOrderType = (TextView) view.findViewById(R.id.item_home_fragment_order_type);
            itemHomeFragmentOrderStatus = (TextView) view.findViewById(R.id.item_home_fragment_order_status);
            itemHomeFragmentOrderSenderAddress = (TextView) view.findViewById(R.id.item_home_fragment_order_sender_address);
            itemHomeFragmentOrderReceiverAddress = (TextView) view.findViewById(R.id.item_home_fragment_order_receiver_address);
            itemHomeFragmentOrderGoodsName = (TextView) view.findViewById(R.id.item_home_fragment_order_goods_name);
            itemHomeFragmentOrderCreateTime = (TextView) view.findViewById(R.id.item_home_fragment_order_create_time);
            itemHomeFragmentOrderDistance = (TextView) view.findViewById(R.id.item_home_fragment_order_distance);
            itemHomeFragmentOrderPostage = (TextView) view.findViewById(R.id.item_home_fragment_order_postage);
            itemHomeFragmentOrderRobbingOrdersBtn = (Button) view.findViewById(R.id.item_home_fragment_order_robbing_orders_btn);
        }
    }
}

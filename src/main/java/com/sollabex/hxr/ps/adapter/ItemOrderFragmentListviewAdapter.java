/*
 * Binds a list of order records to the rows of a ListView, inflating one
 * item_order_fragment_listview row per visible record. getView reuses a recycled row when the
 * ListView passes one in, and keeps each row's ViewHolder in the row's tag, so the six TextViews
 * are looked up only when a row is first inflated. initializeViews then fills the holder from the
 * record: a type label, a state text and colour chosen from the state code, both addresses, the
 * goods name and the formatted creation time. The constructor stores the caller's list reference,
 * so the adapter shows whatever that list holds when the ListView next asks.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.OrderInfoCallBackBean;
import com.sollabex.hxr.ps.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemOrderFragmentListviewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * The empty list here is replaced by the constructor's argument, so a null argument makes
     * getCount and getItem throw NullPointerException.
     */
    private List<OrderInfoCallBackBean.DataBean.RecordsBean> objects = new ArrayList<OrderInfoCallBackBean.DataBean.RecordsBean>();

    public ItemOrderFragmentListviewAdapter(Context context, List<OrderInfoCallBackBean.DataBean.RecordsBean> objects) {
        this.context = context;
        this.objects = objects;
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
        // The id is only the position, so it does not stay with a record if the list is reordered
        // or items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout params of the XML root are not applied. The
            // holder made next is stored in the tag, so later calls that reuse this view skip the
            // findViewById lookups.
            convertView = layoutInflater.inflate(R.layout.item_order_fragment_listview, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Initializes the data for the object.
     *
     * @param object The object to get the data from.
     * @param holder The holder to get the views from.
     */
    private void initializeViews(OrderInfoCallBackBean.DataBean.RecordsBean object, final ViewHolder holder) {
        // The type label is set only for type "1". A null type or state makes these equals calls
        // throw NullPointerException.
        if (object.getOrderType().equals("1")) {//1帮送
            holder.orderFragmentItemType.setText(R.string.order_fragment_send_help);
        }
        // Each state is checked separately, but the same string can match at most one. States 2,
        // 3, 4 and 9 set the main colour; state 8 sets the row's own colour back, as a recycled
        // row may carry the main colour.
        if (object.getOrderState().equals("2")) {
            holder.orderFragmentItemState.setText("等待接单" + ">");
            holder.orderFragmentItemState.setTextColor(context.getResources().getColor(R.color.main_color));
        }
        if (object.getOrderState().equals("3")) {
            // substring(11, 16) keeps characters 11 to 15 of the formatted pickup time. For a
            // string in yyyy-MM-dd HH:mm:ss shape that is the HH:mm part. A string shorter than 16
            // characters throws StringIndexOutOfBoundsException.
            holder.orderFragmentItemState.setText("务必" + TimeUtils.millis2String(object.getOrderPrePickTime()).substring(11, 16) + "前取货" + ">");
            holder.orderFragmentItemState.setTextColor(context.getResources().getColor(R.color.main_color));
        }
        if (object.getOrderState().equals("4")) {
            // Same cut as the pickup case, but read from getOrderPrePikTime, so only the hour and
            // minute to deliver by appear.
            holder.orderFragmentItemState.setText("务必" + TimeUtils.millis2String(object.getOrderPrePikTime()).substring(11, 16) + "前送达" + ">");
            holder.orderFragmentItemState.setTextColor(context.getResources().getColor(R.color.main_color));
        }
        if (object.getOrderState().equals("9")) {
            holder.orderFragmentItemState.setText("已到达等待签收" + ">");
            holder.orderFragmentItemState.setTextColor(context.getResources().getColor(R.color.main_color));
        }
        if (object.getOrderState().equals("8")) {
            holder.orderFragmentItemState.setText("已完成" + ">");
            holder.orderFragmentItemState.setTextColor(context.getResources().getColor(R.color.color_4c4c4c));
        }
        holder.orderFragmentItemSenderAddress.setText(object.getOrderAdress());
        holder.orderFragmentItemReceivingAdddress.setText(object.getOrderToadress());
        holder.orderFragmentItemGoodsType.setText(object.getOrderGoodsName());
        // The creation time is shown in full, without the substring cut used for states 3 and 4.
        holder.orderFragmentItemCreateTime.setText(TimeUtils.millis2String(object.getCreatetime()));
    }


    /**
     * Caches the views of one inflated row. ViewHolder is an inner class, so each instance also
     * holds a reference to its adapter.
     */
    protected class ViewHolder {
        private TextView orderFragmentItemState;
        private TextView orderFragmentItemType;
        private TextView orderFragmentItemSenderAddress;
        private TextView orderFragmentItemReceivingAdddress;
        private TextView orderFragmentItemGoodsType;
        private TextView orderFragmentItemCreateTime;

        public ViewHolder(View view) {
            orderFragmentItemState = (TextView) view.findViewById(R.id.order_fragment_item_state);
            orderFragmentItemType = (TextView) view.findViewById(R.id.order_fragment_item_type);
            orderFragmentItemSenderAddress = (TextView) view.findViewById(R.id.order_fragment_item_sender_address);
            orderFragmentItemReceivingAdddress = (TextView) view.findViewById(R.id.order_fragment_item_receiving_adddress);
            orderFragmentItemGoodsType = (TextView) view.findViewById(R.id.order_fragment_item_goods_type);
            orderFragmentItemCreateTime = (TextView) view.findViewById(R.id.order_fragment_item_create_time);
        }
    }

}

/*
 * Feeds a ListView from a list of account records, reusing row views through a holder kept in each
 * view's tag. getView inflates item_details_list only when the ListView offers no view to reuse,
 * then initializeViews fills remark, signed amount and time from the record at that position.
 * Changes to the list show only after notifyDataSetChanged.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.DetailsListCallBackBean;
import com.sollabex.hxr.ps.utils.TimeUtils;

import java.util.List;

/**
 * Account details, one row per balance change. The caller's list is kept by reference.
 */
public class ItemDetailsListListViewAdapter extends BaseAdapter {

    private List<DetailsListCallBackBean.DataBean.RecordsBean> objects;
    private LayoutInflater layoutInflater;

    public ItemDetailsListListViewAdapter(Context context, List<DetailsListCallBackBean.DataBean.RecordsBean> objects) {
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives an empty ListView.
        return objects.size();
    }

    @Override
    public DetailsListCallBackBean.DataBean.RecordsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With the holder in the tag, the findViewById calls run once per inflated row, not on
        // every bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_details_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(DetailsListCallBackBean.DataBean.RecordsBean object, ViewHolder holder) {
        // Every field is set on each bind, so a reused row never shows the previous record's text.
        holder.itemDetailsListRemark.setText(object.getPalRemark());
        // Income shows with a plus sign, e.g. +8.50元; payouts keep their minus sign.
        holder.itemDetailsListMoney.setText((object.getPalMoney() > 0 ? "+" : "") + String.format("%.2f", object.getPalMoney()) + "元");
        holder.itemDetailsListTime.setText(TimeUtils.millis2String(object.getCreatetime()));
    }

    protected class ViewHolder {
        private TextView itemDetailsListRemark;
        private TextView itemDetailsListMoney;
        private TextView itemDetailsListTime;

        public ViewHolder(View view) {
            itemDetailsListRemark = (TextView) view.findViewById(R.id.item_details_list_remark);
            itemDetailsListMoney = (TextView) view.findViewById(R.id.item_details_list_money);
            itemDetailsListTime = (TextView) view.findViewById(R.id.item_details_list_time);
        }
    }
}

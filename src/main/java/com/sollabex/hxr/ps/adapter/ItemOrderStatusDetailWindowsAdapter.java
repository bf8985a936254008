/*
 * Shows the status steps of one order as rows of a vertical timeline. Each row shows a time, a
 * day, a status icon with connector lines above and below it, and two lines of detail text.
 * getView recycles rows and keeps a ViewHolder in each row's tag, so view lookups run once per
 * inflated row and initializeViews only sets values. The integer status of each entry chooses the
 * icon and which connector lines are visible. The text fields come straight from the entry's
 * getters.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.OrderdetialStautsBean;

import java.util.ArrayList;
import java.util.List;

public class ItemOrderStatusDetailWindowsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * The empty list here is replaced by the constructor's argument, which is kept by reference
     * rather than copied.
     */
    private List<OrderdetialStautsBean> objects = new ArrayList<OrderdetialStautsBean>();

    public ItemOrderStatusDetailWindowsAdapter(Context context, List<OrderdetialStautsBean> objects) {
        this.context = context;
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OrderdetialStautsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so root layout params from the XML are ignored. The
            // holder goes into the tag for reuse when this view comes back as convertView.
            convertView = layoutInflater.inflate(R.layout.item_order_status_detail_windows, null);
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
    private void initializeViews(OrderdetialStautsBean object, final ViewHolder holder) {
        // Status 2 hides the lower line, statuses 8 and 9 hide the upper line, and 3 and 4 show
        // both. Any other value matches no case, so the icon and line visibility stay as the view
        // already had them, either from the layout or from the entry this recycled row last
        // showed.
        switch (object.getStatus()) {
            case 2:
                // Each case sets both lines explicitly because rows are recycled. For example, a
                // view that last showed status 8 must get its upper line back when it is reused
                // for status 3.
                holder.itemOrderStatusDetailMiddleImageView.setBackgroundResource(R.drawable.order_status_meet);
                holder.itemOrderStatusDetailMiddleDownLine.setVisibility(View.INVISIBLE);
                holder.itemOrderStatusDetailMiddleUpLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.itemOrderStatusDetailMiddleImageView.setBackgroundResource(R.drawable.order_status_take);
                holder.itemOrderStatusDetailMiddleDownLine.setVisibility(View.VISIBLE);
                holder.itemOrderStatusDetailMiddleUpLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.itemOrderStatusDetailMiddleImageView.setBackgroundResource(R.drawable.order_status_give);
                holder.itemOrderStatusDetailMiddleDownLine.setVisibility(View.VISIBLE);
                holder.itemOrderStatusDetailMiddleUpLine.setVisibility(View.VISIBLE);
                break;
            case 8:
                holder.itemOrderStatusDetailMiddleImageView.setBackgroundResource(R.drawable.order_status_ok);
                holder.itemOrderStatusDetailMiddleDownLine.setVisibility(View.VISIBLE);
                holder.itemOrderStatusDetailMiddleUpLine.setVisibility(View.INVISIBLE);
                break;
            case 9:
                holder.itemOrderStatusDetailMiddleImageView.setBackgroundResource(R.drawable.order_status_end);
                holder.itemOrderStatusDetailMiddleDownLine.setVisibility(View.VISIBLE);
                holder.itemOrderStatusDetailMiddleUpLine.setVisibility(View.INVISIBLE);
                break;
        }
        // The four texts are set for every status, including values the switch skips. getTimehour
        // fills the time field and getTime fills the day field.
        holder.itemOrderStatusDetailTimeTextView.setText(object.getTimehour());
        holder.itemOrderStatusDetailDayTextView.setText(object.getTime());
        holder.itemOrderStatusDetailRightTitleTextView.setText(object.getDetial());
        holder.itemOrderStatusDetailRightMessageTextView.setText(object.getDetial1());
    }

    /**
     * Holds the eight views of one timeline row. The connector lines are plain Views because only
     * their visibility is changed.
     */
    protected class ViewHolder {
        private TextView itemOrderStatusDetailTimeTextView;
        private TextView itemOrderStatusDetailDayTextView;
        private LinearLayout itemOrderStatusDetailMiddleLl;
        private View itemOrderStatusDetailMiddleUpLine;
        private ImageView itemOrderStatusDetailMiddleImageView;
        private View itemOrderStatusDetailMiddleDownLine;
        private TextView itemOrderStatusDetailRightTitleTextView;
        private TextView itemOrderStatusDetailRightMessageTextView;

        public ViewHolder(View view) {
            itemOrderStatusDetailTimeTextView = (TextView) view.findViewById(R.id.item_order_status_detail_time_text_view);
            itemOrderStatusDetailDayTextView = (TextView) view.findViewById(R.id.item_order_status_detail_day_text_view);
            itemOrderStatusDetailMiddleLl = (LinearLayout) view.findViewById(R.id.item_order_status_detail_middle_ll);
            itemOrderStatusDetailMiddleUpLine = view.findViewById(R.id.item_order_status_detail_middle_up_line);
            itemOrderStatusDetailMiddleImageView = (ImageView) view.findViewById(R.id.item_order_status_detail_middle_image_view);
            itemOrderStatusDetailMiddleDownLine = view.findViewById(R.id.item_order_status_detail_middle_down_line);
            itemOrderStatusDetailRightTitleTextView = (TextView) view.findViewById(R.id.item_order_status_detail_right_title_text_view);
            itemOrderStatusDetailRightMessageTextView = (TextView) view.findViewById(R.id.item_order_status_detail_right_message_text_view);
        }
    }

}

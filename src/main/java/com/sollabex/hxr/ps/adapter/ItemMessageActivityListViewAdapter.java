/*
 * Binds message records to list rows that use a recycled view holder. Type "1" is shown as a
 * system message with its own icon, and every other type as an order message. A toggle expands or
 * collapses the remark, and its state is kept on the record's open flag rather than on the view,
 * so recycled rows show the right state.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.MessageCallBackBean;
import com.sollabex.hxr.ps.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemMessageActivityListViewAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's reference. It is not copied, so the
     * caller's changes show after notifyDataSetChanged.
     */
    private List<MessageCallBackBean.DataBean.RecordsBean> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemMessageActivityListViewAdapter(Context context, List<MessageCallBackBean.DataBean.RecordsBean> objects) {
        this.context = context;
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public MessageCallBackBean.DataBean.RecordsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. The holder stored as the tag is reused when the row is
            // recycled.
            convertView = layoutInflater.inflate(R.layout.item_message_activity_list_view, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final MessageCallBackBean.DataBean.RecordsBean object, ViewHolder holder) {
        if (object.getMessageType().equals("1")) {
            holder.messageActivityItemName.setText("系统消息");
            holder.messageActivityItemImg.setImageResource(R.drawable.system_msg_message);
        } else {
            holder.messageActivityItemName.setText("订单消息");
            holder.messageActivityItemImg.setImageResource(R.drawable.system_msg_order);
        }
        holder.messageActivityItemContent.setText(object.getMessageRemark());
        holder.messageActivityTime.setText(TimeUtils.millis2String(object.getCreatetime()));


        // Flips the record's open flag and calls notifyDataSetChanged, which rebinds the rows and
        // applies the new line limit and label below.
        holder.messageActivityIsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                object.setOpen(!object.isOpen());
                notifyDataSetChanged();
            }
        });

        // The toggle shows only for remarks longer than 22 characters: a 30-character remark shows
        // it and a 22-character remark hides it. The line limit below is applied in both cases.
        if (object.getMessageRemark().length() > 22) {
            holder.messageActivityIsOpen.setVisibility(View.VISIBLE);
        } else {
            holder.messageActivityIsOpen.setVisibility(View.GONE);
        }

        // A collapsed record shows one line labelled "展开", and an open record shows up to 10 lines
        // labelled "收起".
        if (!object.isOpen()) {
            holder.messageActivityIsOpen.setText("展开");
            holder.messageActivityItemContent.setMaxLines(1);
        } else {
            holder.messageActivityIsOpen.setText("收起");
            holder.messageActivityItemContent.setMaxLines(10);
        }

    }

    /**
     * Holds the row's five views, looked up once per inflated row.
     */
    protected class ViewHolder {
        private ImageView messageActivityItemImg;
        private TextView messageActivityItemName;
        private TextView messageActivityItemContent;
        private TextView messageActivityTime;
        private TextView messageActivityIsOpen;

        public ViewHolder(View view) {
            messageActivityItemImg = (ImageView) view.findViewById(R.id.message_activity_item_img);
            messageActivityItemName = (TextView) view.findViewById(R.id.message_activity_item_name);
            messageActivityItemContent = (TextView) view.findViewById(R.id.message_activity_item_content);
            messageActivityTime = (TextView) view.findViewById(R.id.message_activity_time);
            messageActivityIsOpen = (TextView) view.findViewById(R.id.message_activity_is_open);
        }
    }
}

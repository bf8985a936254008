/*
 * Feeds a ListView from a list of help entries, reusing inflated item_help_list rows through a
 * holder stored in each row's tag.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.HelpCallBackBean;

import java.util.List;

/**
 * Help centre, one question and its answer per row. The caller's list is kept by reference.
 */
public class ItemHelpActivityListAdapter extends BaseAdapter {

    private List<HelpCallBackBean.DataBean.RecordsBean> objects;
    private LayoutInflater layoutInflater;

    public ItemHelpActivityListAdapter(Context context, List<HelpCallBackBean.DataBean.RecordsBean> objects) {
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null; later changes to it appear only after notifyDataSetChanged.
        return objects.size();
    }

    @Override
    public HelpCallBackBean.DataBean.RecordsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_help_list, null);
            // Storing the holder in the tag means the two findViewById lookups happen once per
            // inflated row.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both texts are set on every bind, since a reused row still holds the previous entry's
        // text.
        holder.itemHelpListTitle.setText(getItem(position).getHelpTitle());
        holder.itemHelpListContent.setText(getItem(position).getHelpContent());
        return convertView;
    }

    protected class ViewHolder {
        private TextView itemHelpListTitle;
        private TextView itemHelpListContent;

        public ViewHolder(View view) {
            itemHelpListTitle = (TextView) view.findViewById(R.id.item_help_list_title);
            itemHelpListContent = (TextView) view.findViewById(R.id.item_help_list_content);
        }
    }
}

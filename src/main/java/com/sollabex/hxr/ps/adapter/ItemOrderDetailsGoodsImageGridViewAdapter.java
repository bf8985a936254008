/*
 * Feeds a GridView from a list of stored-file records, showing each file through Glide with
 * logo_zc as the placeholder while it loads. Each inflated cell keeps its ImageView directly in
 * the tag instead of a holder object.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.entity.GetImageCallBackBean;

import java.util.List;

/**
 * The goods photos of an order, one image per stored file.
 */
public class ItemOrderDetailsGoodsImageGridViewAdapter extends BaseAdapter {

    private List<GetImageCallBackBean.DataBean.RecordsBean> objects;
    private LayoutInflater layoutInflater;
    /**
     * Kept for Glide.with, which ties each load to this context's lifecycle.
     */
    private Context context;

    public ItemOrderDetailsGoodsImageGridViewAdapter(Context context, List<GetImageCallBackBean.DataBean.RecordsBean> objects) {
        this.context = context;
        this.objects = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public GetImageCallBackBean.DataBean.RecordsBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_goods_image, null);
            convertView.setTag(convertView.findViewById(R.id.item_goods_image_img));
        }
        // A reused cell points Glide at the same ImageView, and Glide drops the earlier request on
        // that view, so a recycled cell ends up with the new record's image.
        Glide.with(context).load(getItem(position).getFileUrl())
                .apply(new RequestOptions().placeholder(R.drawable.logo_zc)).into((ImageView) convertView.getTag());
        return convertView;
    }
}

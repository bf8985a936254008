/*
 * Drives a RecyclerView grid of picked photos: each photo cell loads the compressed path if
 * present, else the original path, and can show a delete button; one extra add cell follows the
 * last photo. getItemCount and getItemViewType together decide whether the add cell exists, and
 * the click listeners route taps to onAddPicClickListener for add and delete and to
 * OnItemClickListener for opening a photo. The add listener given to the constructor is called
 * without a null check, so it must not be null.
 */
package com.sollabex.hxr.ps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollabex.hxr.ps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the taken photos, followed by an "add" cell while there are fewer than selectMax. The
 * list given to setList is used itself, so a deleted photo leaves the caller's list too.
 */
public class ItemPickUpRecycleGridViewAdapter extends RecyclerView.Adapter<ItemPickUpRecycleGridViewAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;
    private LayoutInflater layoutInflater;
    private Context context;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default limit of nine photos; setSelectMax changes it, and getItemCount reads it on each
     * call.
     */
    private int selectMax = 9;
    private boolean showDelete = true;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();

        void deletePicClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public ItemPickUpRecycleGridViewAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        this.mOnAddPicClickListener = mOnAddPicClickListener;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With 3 photos and selectMax 9 the count is 4, the last being the add cell; with 9 photos
        // it is 9 and the add cell disappears.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the photos is the add cell; when the list is full no
        // position reaches list.size(), so every cell is a photo.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types share one layout; onBindViewHolder tells them apart.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_pickup_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // A recycled photo cell can become the add cell, so its delete button is hidden here.
            holder.itemPickupImageImg.setImageResource(android.R.drawable.ic_input_add);
            holder.itemPickupImageDel.setVisibility(View.INVISIBLE);
            holder.itemPickupImageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(context).load(path).into(holder.itemPickupImageImg);
        holder.itemPickupImageDel.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        holder.itemPickupImageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time because the position given to onBindViewHolder goes stale
                // once earlier photos are removed; the checks skip a cell that is no longer in the
                // adapter or lies past the photos.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // Rebinds the whole grid, so the add cell returns once the count drops below
                    // selectMax; deletePicClick then receives the index the removed photo had.
                    notifyDataSetChanged();
                    mOnAddPicClickListener.deletePicClick(index);
                }
            }
        });
        holder.itemPickupImageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemPickupImageImg;
        private ImageView itemPickupImageDel;

        public ViewHolder(View view) {
            super(view);
            itemPickupImageImg = (ImageView) view.findViewById(R.id.item_pickup_image_img);
            itemPickupImageDel = (ImageView) view.findViewById(R.id.item_pickup_image_del);
        }
    }
}

/*
 * A view holder for the filter list's toggle row. It caches the row's thumbnail ImageView and lets
 * the adapter resize the row through BaseContext.applySize.
 */
package com.cysavan.android.gpulumera.config;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.b360.base.context.BaseContext;
import com.camera.xiami.pro.R;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
    }

    public void applyLayout(int size) {
        BaseContext.applySize(size, itemView);
    }
}

package com.cysavan.android.gpulumera.config;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b360.android.filter.ui.FilterTouchListener;
import com.b360.base.context.BaseContext;
import com.camera.xiami.pro.R;

/**
 * Holder for a filter row (layout item_filter): thumbnail with the selection over it, favourite
 * mark, badge and name. The thumbnail and selection are squares of the given size.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {
    public View selectionView, favoriteMark;
    public TextView nameText;
    public ImageView badgeImage, thumbnailImage;

    public FilterViewHolder(View itemView, BaseContext context, int size) {
        super(itemView);
        selectionView = itemView.findViewById(R.id.filter_selection);
        nameText = (TextView) itemView.findViewById(R.id.filter_name);
        favoriteMark = itemView.findViewById(R.id.filter_favorite);
        badgeImage = (ImageView) itemView.findViewById(R.id.filter_badge);
        thumbnailImage = (ImageView) itemView.findViewById(R.id.filter_thumbnail);
        if (size > 0) {
            BaseContext.applySize(size, thumbnailImage);
            BaseContext.applySize(size, selectionView);
        }
        context.applyFont(FontManager.primaryFont, R.dimen.filter_name_text_size, nameText);
    }

    /** A tap or a long tap on the row goes to the listener with the row's position. */
    public void setTouchListener(final FilterTouchListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(v, getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemLongClick(v, getAdapterPosition());
                return true;
            }
        });
    }
}

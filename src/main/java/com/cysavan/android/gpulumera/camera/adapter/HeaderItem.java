/*
 * Shows a section title row in a FlexibleAdapter list. a() names the header layout, and
 * createViewHolder inflates that layout into a HeaderHolder, which finds the title view and sets
 * its font and, when needed, its size once. bindViewHolder then only writes the stored title, so
 * reused holders keep their styling. Two headers count as equal when their titles match.
 */
package com.cysavan.android.gpulumera.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.base.ui.flexibleadapter.FlexibleAdapter;
import com.b360.base.ui.flexibleadapter.b.f;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;

import java.util.List;

public class HeaderItem extends com.b360.base.ui.flexibleadapter.b.a_2<HeaderItem.HeaderHolder> implements f {
	/**
	 * Stays null when the no-argument constructor is used on its own.
	 */
	private String title = null;

	public HeaderItem() {
		super();
		c(false);
		a(false);
		d(false);
	}

	public HeaderItem(String title) {
		// Delegating to this() makes a titled header get the same three base-class flag calls as
		// an untitled one.
		this();
		this.title = title;
	}

	@Override
	public int a() {
		return R.layout.item_setting_header;
	}

	@Override
	public HeaderItem.HeaderHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
		// The passed-in inflater is not used; one is built from the parent's context, and
		// attachToRoot false leaves attaching to the adapter.
		return new HeaderItem.HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, HeaderHolder holder, int position, List payloads) {
		holder.titleText.setText(title);
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof HeaderItem) {
			// Only a non-null title on the other item can match, so two untitled headers are never
			// equal, not even an item compared with itself.
			return ((HeaderItem) o).title != null && ((HeaderItem) o).title.equals(title);
		}
		return false;
	}

	public class HeaderHolder extends com.b360.base.ui.flexibleadapter.c.b_2 {

		protected TextView titleText;

		public HeaderHolder(View itemView, FlexibleAdapter adapter) {
			super(itemView, adapter, true);
			// The title is looked up inside the container layout, so the layout must nest the
			// title text view within that container.
			RelativeLayout containerLayout = (RelativeLayout) itemView.findViewById(R.id.item_setting_header_layout);
			titleText = (TextView) containerLayout.findViewById(R.id.setting_header_title_text);

			AppLayoutHelper helper = AppLayoutHelper.getInstance(itemView.getContext());
			helper.applyFont(FontManager.primaryFont, R.dimen.setting_header_text_size, new TextView[]{titleText});
			titleText.setTypeface(FontManager.primaryFont);
			if (helper.isResizeRequired()) {
				// The cast requires the title's parent to give it margin-capable layout params;
				// height and top margin then come from dimension resources.
				ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
				titleParams.height = (int) helper.getDimension(R.dimen.setting_header_layout_height);
				titleParams.topMargin = (int) helper.getDimension(R.dimen.setting_icon_margin_left);
				titleText.setLayoutParams(titleParams);
			}
		}
	}
}

/*
 * Wraps one SettingModel as a row in a FlexibleAdapter list and turns the model's type code into a
 * layout and a view holder. Type 1 gives a checkbox row and type 2 a switch row, both in
 * SwitchHolder; 3 gives a text-and-icon row and 4 a promotion banner. Any other type, or a null
 * model, gets the plain row with SwitchHolder. bindViewHolder copies the model's text, icon and
 * disabled flag into the holder and hands it the model, and the holder's click listener passes
 * taps back through performClick and the toggle callbacks. The Context needed for banner resource
 * lookups is captured while binding.
 */
package com.cysavan.android.gpulumera.camera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.filter.ui.RoundCornerImageView;
import com.b360.base.util.log.Logger;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.flexibleadapter.FlexibleAdapter;
import com.b360.base.ui.flexibleadapter.b.f;
import com.b360.base.ui.flexibleadapter.b.g;
import com.b360.base.context.BaseContext;
import com.bumptech.glide.Glide;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.camera.adapter.model.SettingModel;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;
import com.cysavan.android.gpulumera.ui.SwitchButton;

import java.util.List;

public class SettingItem extends com.b360.base.ui.flexibleadapter.b.b_2<com.b360.base.ui.flexibleadapter.c.c> implements g {
	/**
	 * The item's identity in equals and the model each holder receives on bind.
	 */
	private SettingModel setting;
	private f header = null;
	/**
	 * Filled only in bindViewHolder; the banner branch reads it right after, so it must be set by
	 * then.
	 */
	private Context context;

	public SettingItem(SettingModel setting) {
		this.setting = setting;
	}

	public SettingModel getSetting() {
		return setting;
	}

	/**
	 * The layout must agree with createViewHolder, because each holder looks up views by ids from
	 * its own layout: type 3 uses the icon layout, type 4 the banner layout, and everything else,
	 * including a null model, the plain item layout.
	 */
	@Override
	public int a() {
		int resId = R.layout.item_setting;

		if (setting != null) {
			switch (setting.getType()) {
				case 3:
					resId = R.layout.item_setting_icon;
					break;
				case 4:
					resId = R.layout.item_setting_promotion_banner;
					break;
				default:
					break;
			}
		}
		return resId;
	}

	@Override
	public com.b360.base.ui.flexibleadapter.c.c createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
		com.b360.base.ui.flexibleadapter.c.c holder;
		if (setting != null) {
			switch (setting.getType()) {
				case 1:
					holder = new SwitchHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
					break;
				case 2:
					holder = new SwitchHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
					break;
				case 3:
					holder = new TextIconHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
					break;
				case 4:
					holder = new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
					break;
				default:
					holder = new SwitchHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
					break;
			}
		} else {
			holder = new SwitchHolder(LayoutInflater.from(parent.getContext()).inflate(a(), parent, false), adapter);
		}
		return holder;
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, com.b360.base.ui.flexibleadapter.c.c holder, int position, List payloads) {
		// When the holder or its view is null, the Context from an earlier bind stays in use.
		if (holder != null && holder.f() != null) {
			context = holder.f().getContext();
		}
		// The branch follows the holder class, not the type. Every branch calls the model's
		// getters directly, so binding needs a non-null model.
		if (holder instanceof SwitchHolder) {
			((SwitchHolder) holder).setting = setting;
			((SwitchHolder) holder).titleText.setText(setting.getTitle());

			// Both branches set visibility because holders are reused: a row without a subtitle
			// must not keep the previous row's text showing.
			if (setting.getSubtitle() != null) {
				((SwitchHolder) holder).subtitleText.setText(setting.getSubtitle());
				((SwitchHolder) holder).subtitleText.setVisibility(View.VISIBLE);
			} else {
				((SwitchHolder) holder).subtitleText.setVisibility(View.GONE);
			}

			// The drawable is cleared as well as hidden, so a reused holder does not keep the
			// previous row's icon.
			if (setting.getIcon() != null) {
				((SwitchHolder) holder).iconImage.setImageDrawable(setting.getIcon());
				((SwitchHolder) holder).iconImage.setVisibility(View.VISIBLE);
			} else {
				((SwitchHolder) holder).iconImage.setImageDrawable(null);
				((SwitchHolder) holder).iconImage.setVisibility(View.GONE);
			}

			// Disabled rows are dimmed to 20% opacity, and the root layout that carries the click
			// listener is disabled, so taps on it do not reach the model.
			if (setting.isDisabled()) {
				((SwitchHolder) holder).rootLayout.setAlpha(0.2F);
				((SwitchHolder) holder).rootLayout.setEnabled(false);
				((SwitchHolder) holder).titleText.setEnabled(false);
			} else {
				((SwitchHolder) holder).rootLayout.setAlpha(1.0F);
				((SwitchHolder) holder).rootLayout.setEnabled(true);
				((SwitchHolder) holder).titleText.setEnabled(true);
			}

			// Only type 1 shows the checkbox and only type 2 the switch; every other type reaching
			// this holder hides both.
			switch (setting.getType()) {
				case 1:
					((SwitchHolder) holder).checkBox.setButtonDrawable(R.drawable.selector_checkbox);
					((SwitchHolder) holder).checkBox.setVisibility(View.VISIBLE);
					((SwitchHolder) holder).switchButton.setVisibility(View.GONE);
					((SwitchHolder) holder).checkBox.setChecked(setting.isChecked());
					break;
				// The switch's checked state is the inverse of isSwitchOff, so a model that
				// reports off shows an unchecked switch.
				case 2:
					((SwitchHolder) holder).checkBox.setVisibility(View.GONE);
					((SwitchHolder) holder).switchButton.setVisibility(View.VISIBLE);
					((SwitchHolder) holder).switchButton.setCheckedNotAnimation(!setting.isSwitchOff());
					((SwitchHolder) holder).switchButton.setDrawables(R.drawable.setting_switch_bg, R.drawable.setting_switch_off, R.drawable.setting_switch_on, R.drawable.setting_switch_thumb);
					break;
				default:
					((SwitchHolder) holder).checkBox.setVisibility(View.GONE);
					((SwitchHolder) holder).switchButton.setVisibility(View.GONE);
					break;
			}
		} else if (holder instanceof TextIconHolder) {
			((TextIconHolder) holder).setting = setting;
			((TextIconHolder) holder).titleText.setText(setting.getTitle());

			// The same subtitle, icon and disabled rules as the switch branch apply; this holder
			// has no toggle to set.
			if (setting.getSubtitle() != null) {
				((TextIconHolder) holder).subtitleText.setText(setting.getSubtitle());
				((TextIconHolder) holder).subtitleText.setVisibility(View.VISIBLE);
			} else {
				((TextIconHolder) holder).subtitleText.setVisibility(View.GONE);
			}

			if (setting.getIcon() != null) {
				((TextIconHolder) holder).iconImage.setImageDrawable(setting.getIcon());
				((TextIconHolder) holder).iconImage.setVisibility(View.VISIBLE);
			} else {
				((TextIconHolder) holder).iconImage.setImageDrawable(null);
				((TextIconHolder) holder).iconImage.setVisibility(View.GONE);
			}

			if (setting.isDisabled()) {
				((TextIconHolder) holder).rootLayout.setAlpha(0.2F);
				((TextIconHolder) holder).rootLayout.setEnabled(false);
				((TextIconHolder) holder).titleText.setEnabled(false);
			} else {
				((TextIconHolder) holder).rootLayout.setAlpha(1.0F);
				((TextIconHolder) holder).rootLayout.setEnabled(true);
				((TextIconHolder) holder).titleText.setEnabled(true);
			}
		} else if (holder instanceof BannerHolder) {
			((BannerHolder) holder).setting = setting;
			((BannerHolder) holder).subtitleText.setText(setting.getTitle().toUpperCase());

			// The banner drawable is found by name from the model's key: key "x" looks up drawable
			// "setting_banner_x". getIdentifier returns 0 when no such resource exists, and
			// getDrawable then throws, so every banner key needs a matching drawable.
			String name = "setting_banner_" + setting.getKey();
			int bannerResId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			// The usable width is the screen width minus twice the title padding and twice the
			// image margin. For example, 1080 − 2·20 − 2·30 = 980.
			float paddingLeft = context.getResources().getDimension(R.dimen.setting_promotion_title_layout_padding) * 2;
			float paddingRight = context.getResources().getDimension(R.dimen.setting_promotion_image_layout_margin) * 2;
			float maxWidth = AppConfig.screenSize.x - paddingLeft - paddingRight;

			// scale the banner so that it fills the available width
			Drawable bannerDrawable = ContextCompat.getDrawable(context, bannerResId);
			// maxWidth over the image width, so a narrower banner is scaled up and a wider one down.
			// Example: intrinsic 500 wide, maxWidth 1000 gives a ratio of 2 and doubles the height.
			float bannerRatio = maxWidth / bannerDrawable.getIntrinsicWidth();
			context.getResources().getDimension(R.dimen.com_facebook_button_like_background);
			// The height uses the same ratio as the width, so the aspect ratio is kept up to
			// truncation to int. For example, 200 × 2.5 = 500.
			int bannerHeight = (int) (bannerDrawable.getIntrinsicHeight() * (bannerRatio));
			// Glide loads asynchronously, so the image view's height is also set directly to
			// reserve the row's space up front.
			Glide.with(context).load(bannerResId).override((int) maxWidth, bannerHeight).into(((BannerHolder) holder).bannerImage);
			BaseContext.setViewHeight(bannerHeight, ((BannerHolder) holder).bannerImage);

			// The app icon follows the same naming scheme with the "app_icon_" prefix and is
			// loaded at 70% of its intrinsic size. For example, 100×80 gives 70×56.
			String iconName = "app_icon_" + setting.getKey();
			int iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
			Drawable iconDrawable = ContextCompat.getDrawable(context, iconResId);
			int iconWidth = (int) (iconDrawable.getIntrinsicWidth() * 0.7F);
			int iconHeight = (int) (iconDrawable.getIntrinsicHeight() * 0.7F);
			Glide.with(context).load(iconResId).override(iconWidth, iconHeight).into(((BannerHolder) holder).appIcon);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Compares by model identity: two items wrapping the same SettingModel instance are equal,
		// while separate models with equal content are not.
		if (o instanceof SettingItem) {
			SettingItem other = (SettingItem) o;
			return other.setting == this.setting;
		}
		return false;
	}

	@Override
	public f c() {
		return this.header;
	}

	@Override
	public void a(f header) {
		this.header = header;
	}

	/**
	 * Row holder for checkbox and switch settings, and the fallback for unknown types. Its model
	 * is assigned on each bind and read by the click listener.
	 */
	public class SwitchHolder extends com.b360.base.ui.flexibleadapter.c.c {
		private SettingModel setting = null;

		public SwitchHolder(View itemView, FlexibleAdapter adapter) {
			// The view fields below are filled by their initializers, which run after the base
			// constructor and before this body, so they are already set here.
			super(itemView, adapter);
			titleText.setTypeface(FontManager.primaryFont);
			subtitleText.setTypeface(FontManager.primaryFont);
			// Both toggles are disabled so a tap cannot flip them directly. Their state changes
			// only through the root layout's listener, after the model has answered.
			switchButton.setEnabled(false);
			checkBox.setEnabled(false);
			rootLayout.setOnClickListener(clickListener);

			AppLayoutHelper helper = AppLayoutHelper.getInstance(itemView.getContext());
			helper.applyFont(FontManager.primaryFont, R.dimen.setting_title_text_size, new TextView[]{titleText});
			helper.applyFont(FontManager.primaryFont, R.dimen.setting_subtitle_text_size, new TextView[]{subtitleText});

			// On resize, the container height, the icon's top padding, the root's left padding,
			// the switch container's side padding and the checkbox's right padding come from
			// dimension resources; the other paddings keep their current values.
			if (helper.isResizeRequired()) {
				ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
				containerParams.height = (int) helper.getDimension(R.dimen.setting_item_height_toggle);
				containerLayout.setLayoutParams(containerParams);
				iconImage.setPadding(iconImage.getPaddingLeft(), (int) helper.getDimension(R.dimen.setting_icon_margin_top), iconImage.getPaddingRight(), iconImage.getPaddingBottom());
				rootLayout.setPadding((int) helper.getDimension(R.dimen.setting_layout_padding_left), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
				switchContainer.setPadding((int) helper.getDimension(R.dimen.setting_layout_padding_switch_left), switchContainer.getPaddingTop(), (int) helper.getDimension(R.dimen.setting_layout_padding_switch_right), switchContainer.getPaddingBottom());
				checkBox.setPadding(checkBox.getPaddingLeft(), checkBox.getPaddingTop(), (int) helper.getDimension(R.dimen.setting_layout_padding_switch_check_right), checkBox.getPaddingBottom());
			}
		}

		RelativeLayout containerLayout = (RelativeLayout) itemView.findViewById(R.id.item_setting_container_layout);
		private RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.setting_item_root_layout);
		private TextView titleText = (TextView) itemView.findViewById(R.id.setting_title_text);
		private TextView subtitleText = (TextView) itemView.findViewById(R.id.setting_subtitle_text);
		private RelativeLayout switchContainer = (RelativeLayout) itemView.findViewById(R.id.setting_toggle_container);
		private ImageView iconImage = (ImageView) itemView.findViewById(R.id.setting_icon_image);
		private SwitchButton switchButton = (SwitchButton) itemView.findViewById(R.id.setting_switch);
		private CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.setting_toggle);

		/**
		 * Every tap first calls performClick on the model, then handles whichever toggle is
		 * visible.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.e("Taylor onClick");
				if (setting != null)
					setting.performClick();
				// The current checkbox state is passed to the model, and the returned value is
				// shown. For example, an unchecked box calls onCheckClicked(false), and the box
				// becomes whatever that call returns.
				if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
					if (setting != null){
						checkBox.setChecked(setting.onCheckClicked(checkBox.isChecked()));
					}
				}
				if (switchButton != null && switchButton.getVisibility() == View.VISIBLE) {
					// checked holds the target state, the opposite of the current one, while
					// onSwitchClicked gets the current state. For example, a switch that is on
					// sets checked to false, calls onSwitchClicked(true), and turns off only if
					// that returns true.
					boolean checked = true;
					if (!switchButton.isChecked()) checked = true;
					else checked = false;

					// the switch flips only when the setting accepts the change
					if (setting!=null) {
						if (setting.onSwitchClicked(!checked)) {
							switchButton.setChecked(checked);
						}

					} else {
						// With no model bound, the switch simply flips.
						switchButton.setChecked(checked);
					}
				}
			}
		};
	}

	/**
	 * Row holder for type 3 settings. It has no toggle, so a tap on the root layout only calls
	 * performClick on the bound model.
	 */
	public class TextIconHolder extends com.b360.base.ui.flexibleadapter.c.c {
		private SettingModel setting = null;

		public TextIconHolder(View itemView, FlexibleAdapter adapter) {
			super(itemView, adapter);
			titleText.setTypeface(FontManager.primaryFont);
			subtitleText.setTypeface(FontManager.primaryFont);
			rootLayout.setOnClickListener(clickListener);

			AppLayoutHelper helper = AppLayoutHelper.getInstance(itemView.getContext());
			helper.applyFont(FontManager.primaryFont, R.dimen.setting_title_text_size, new TextView[]{titleText});
			helper.applyFont(FontManager.primaryFont, R.dimen.setting_subtitle_text_size, new TextView[]{subtitleText});

			// On resize, only the container height, the icon's top padding and the root's left
			// padding are changed, matching the first part of SwitchHolder's resize.
			if (helper.isResizeRequired()) {
				ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
				containerParams.height = (int) helper.getDimension(R.dimen.setting_item_height_toggle);
				containerLayout.setLayoutParams(containerParams);
				iconImage.setPadding(iconImage.getPaddingLeft(), (int) helper.getDimension(R.dimen.setting_icon_margin_top), iconImage.getPaddingRight(), iconImage.getPaddingBottom());
				rootLayout.setPadding((int) helper.getDimension(R.dimen.setting_layout_padding_left), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
			}
		}

		RelativeLayout containerLayout = (RelativeLayout) itemView.findViewById(R.id.item_setting_container_layout);
		private RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.setting_item_root_layout);
		private TextView titleText = (TextView) itemView.findViewById(R.id.setting_title_text);
		private TextView subtitleText = (TextView) itemView.findViewById(R.id.setting_subtitle_text);
		private ImageView iconImage = (ImageView) itemView.findViewById(R.id.setting_icon_image);

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (setting != null)
					setting.performClick();
			}
		};
	}

	/**
	 * Holder for type 4 promotion banners. Its views are looked up in the constructor; the field
	 * declarations below have no initializers, so they do not overwrite those values.
	 */
	public class BannerHolder extends com.b360.base.ui.flexibleadapter.c.c {
		private SettingModel setting = null;

		public BannerHolder(View itemView, FlexibleAdapter adapter) {
			super(itemView, adapter);
			this.itemLayout = itemView;

			bannerImage = (RoundCornerImageView) itemLayout.findViewById(R.id.item_setting_image);
			appIcon = (ImageView) itemLayout.findViewById(R.id.item_setting_app_icon);
			titleText = (LetterSpacingTextView) itemLayout.findViewById(R.id.item_setting_title);
			subtitleText = (LetterSpacingTextView) itemLayout.findViewById(R.id.item_setting_desc);
			// The whole item view is clickable and forwards taps to the bound model.
			itemLayout.setOnClickListener(clickListener);

			AppLayoutHelper helper = AppLayoutHelper.getInstance(itemView.getContext());
			// Both text views get the primary font at a size from a dimension resource, then a
			// custom letter spacing of 0.2.
			helper.applyFont(FontManager.primaryFont, R.dimen.com_facebook_button_icon_blue, new TextView[]{titleText, subtitleText});
			titleText.setCustomLetterSpacing(0.2f);
			subtitleText.setCustomLetterSpacing(0.2f);
			if (helper.isResizeRequired()) {
			}
		}

		private View itemLayout;
		private RoundCornerImageView bannerImage;
		private ImageView appIcon;
		private LetterSpacingTextView titleText;
		private LetterSpacingTextView subtitleText;

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (setting != null)
					setting.performClick();
			}
		};
	}
}

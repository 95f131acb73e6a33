/*
 * Drives the camera screen's controls. It enables or disables them as the camera reports a status
 * or becomes ready, and it restyles icons, text colours and the beauty slider for each picture
 * aspect mode. It builds the beauty filter pipeline once, and it animates the control panels into
 * a shrunken, faded, shifted state. Camera callbacks reach onCameraStatus and onReady, which post
 * to the UI thread and call setControlsEnabled. onPictureModeChanged ends in applyThemeColor,
 * which passes currentMode to cameraHelper once the camera is ready. The fade animation and
 * updateRotationLayout share titleText and the animationCancelled flag.
 */
package com.cysavan.android.gpulumera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.view.LumeraRender;
import com.b360.android.filter.beauty.BeautyFilter;
import com.b360.base.util.UiHandler;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.NumberSeekbar;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.base.BaseFragment;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver.CameraCallback;
import com.cysavan.android.gpulumera.ui.GuideOverlayView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;

// Camera activity view logic: preview controls, theme colour switching,
// filter pipeline setup and the animations that move and fade the control panels.
@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity implements CameraCallback, LumeraRender.GLViewListener {
	/**
	 * Distinguishes still capture from video capture. Each constant overrides isVideo, so callers
	 * can branch on the boolean without listing the constants.
	 */
	public enum CaptureMode {
		CAMERA {
			@Override
			public boolean isVideo() {
				return false;
			}
		},
		VIDEO_FROM_CAMERA {
			@Override
			public boolean isVideo() {
				return true;
			}
		};

		public abstract boolean isVideo();
	}

	/**
	 * Used as the AnimatorSet duration in runPreviewAnimation. The set applies it to every child
	 * animator, so all four parts finish together.
	 */
	private static final long ANIM_DURATION = 250L;

	protected ScaleRelativeLayout topPanel;
	protected ScaleRelativeLayout bottomPanel;
	protected RelativeLayout bottomBar2;
	protected RelativeLayout secondaryLayout;
	protected ScaleRotateImageView cameraSwitchButton;
	protected ScaleRotateImageView switchButton;
	protected ScaleRotateImageView flashButton2;
	protected NumberSeekbar beautySeekBar;
	protected GuideOverlayView gridOverlay;
	protected VideoShutterView videoShutter;
	protected LetterSpacingTextView titleText;
	protected VerticalSeekBar brightnessSeekBar;
	protected ScaleLinearLayout filterBar;
	protected ScaleLinearLayout controlsLayout;
	protected ScaleLinearLayout bottomBar4;
	/**
	 * If this or fixedUiEnabled is true, onCameraStatus shows its message for 2000 ms and then
	 * finishes the activity instead of leaving it open with the controls disabled.
	 */
	private boolean fixedUiVisible;
	private boolean fixedUiEnabled;
	private ScaleRotateImageView chooseButton;
	private ScaleRelativeLayout controlPanel;
	private View bottomDividerView;
	private ImageView leftCornerIcon;
	private TextView leftLabel;
	private ImageView gridIcon;
	private TextView rightLabel;
	private RelativeLayout previewLayout;
	private ScaleRotateImageView captureButton;
	private TextView bottomInfoText;
	private TextView infoText;
	private Animation fadeAnimation;
	private FilterController filterController;
	private BeautyFilter beautyFilter;
	private ImageView captureIcon;
	private LetterSpacingTextView titleText2;
	protected CameraFragment cameraHelper = null;
	/**
	 * Starts as CAMERA. onPictureModeChanged reads it to choose the camera switch icon in each
	 * aspect mode.
	 */
	protected CaptureMode captureMode = CaptureMode.CAMERA;
	/**
	 * Reset to false when the fade animation starts. While it is true, the fade's end handler
	 * leaves titleText visible and does not update its rotation layout.
	 */
	private boolean animationCancelled = false;

	enum SizeFitMode {
		FIT_IN_OUTSIZE,
		MULTIPLE_OF_OUTSIZE,
		MIN_SIZE
	}

	@Override
	public void onCameraStatus(final String status) {
		// Without the camera permission the status is ignored entirely, so neither super nor the
		// message and disable logic run.
		if (!hasPermissions(new String[]{"android.permission.CAMERA"}))
		{
			return;
		}
		super.onCameraStatus(status);
		// Both branches post to the UI thread so the view changes run on the main thread whichever
		// thread delivers the status.
		if (fixedUiVisible || fixedUiEnabled) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityCameraInternal.this.showMessage(ActivityCameraInternal.this.getString(com.facebook.R.style.Base_V21_ThemeOverlay_AppCompat_Dialog), 2000, false);
					ActivityCameraInternal.this.setControlsEnabled(false);
					// The 2000 ms delay matches the message duration above, so the message stays
					// up for its full time before the activity finishes.
					new UiHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ActivityCameraInternal.this.finish();
						}
					}, 2000L);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Here the duration is -1 and no finish is scheduled, so the controls stay
					// disabled until onReady turns them back on.
					ActivityCameraInternal.this.showMessage(ActivityCameraInternal.this.getString(com.facebook.R.style.Base_V21_ThemeOverlay_AppCompat_Dialog), -1, false);
					ActivityCameraInternal.this.setControlsEnabled(false);
				}
			});
		}
	}

	/**
	 * Each view is null-checked because this can run from camera callbacks before the views exist.
	 * Passing false dims bottomPanel to alpha 0.3, and passing true restores it to 1.
	 */
	public void setControlsEnabled(boolean enabled) {
		if (topIcon != null) {
			topIcon.setEnabled(enabled);
		}
		if (beautySeekBar != null) {
			beautySeekBar.setEnabled(enabled);
		}
		if (filterBar != null) {
			filterBar.setEnabled(enabled);
		}
		if (bottomBar4 != null) {
			bottomBar4.setEnabled(enabled);
		}
		if (controlsLayout != null) {
			controlsLayout.setEnabled(enabled);
		}
		if (switchButton != null) {
			switchButton.setEnabled(enabled);
		}
		if (videoShutter != null) {
			videoShutter.setEnabled(enabled);
		}
		if (bottomPanel != null) {
			bottomPanel.setEnabled(enabled);
			bottomPanel.setAlpha(enabled ? 1f : 0.3f);
		}
		if (brightnessSeekBar != null) {
			brightnessSeekBar.setEnabled(enabled);
		}
	}

	@Override
	public void onReady() {
		// Pairs with onCameraStatus: the status path disables the controls and readiness
		// re-enables them on the UI thread.
		super.onReady();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActivityCameraInternal.this.setControlsEnabled(true);
			}
		});
	}

	@Override
	protected void onPictureModeChanged(BaseCameraActivity.PictureMode mode) {
		super.onPictureModeChanged(mode);
		if (mode == BaseCameraActivity.PictureMode.PIC_FULL) {
			if (leftCornerIcon != null) {
				this.leftCornerIcon.setImageResource(com.facebook.R.id.page);
			}
			if (topIcon != null) {
				this.topIcon.setImageResource(com.facebook.R.id.search_plate);
			}
			if (flashButton2 != null) {
				this.flashButton2.setImageResource(com.facebook.R.id.parentPanel);
			}
			if (captureButton != null) {
				this.captureButton.setImageResource(com.facebook.R.id.search_button);
			}
			if (gridIcon != null) {
				this.gridIcon.setImageResource(com.facebook.R.id.right);
			}
			if (zoomIcon != null) {
				this.zoomIcon.setImageResource(com.facebook.R.id.search_badge);
			}
			if (bottomDividerView != null) {
				this.bottomDividerView.setBackgroundColor(0);
			}
			if (infoText != null) {
				this.infoText.setTextColor(-1);
			}
			if (rightLabel != null) {
				this.rightLabel.setTextColor(-1);
			}
			if (leftLabel != null) {
				this.leftLabel.setTextColor(-1);
			}
			if (cameraSwitchButton != null) {
				this.cameraSwitchButton.setImageResource(this.captureMode == CaptureMode.CAMERA ? com.camera.xiami.pro.R.id.title_template : com.facebook.R.id.progress_circular);
			}
			if (captureIcon != null) {
				this.captureIcon.setImageResource(2131165536);
			}
			if (chooseButton != null) {
				this.chooseButton.setImageResource(2131165534);
			}
			if (titleText2 != null) {
				this.titleText2.setTextColor(-1);
			}
			if (this.bottomInfoText != null) {
				this.bottomInfoText.setTextColor(-1);
			}
			// Full mode always uses the WHITE slider theme, whatever the screen shape.
			applyThemeColor(BaseFragment.ThemeColor.WHITE);
		} else if (mode == BaseCameraActivity.PictureMode.PIC_4X3) {
			if (leftCornerIcon != null) {
				this.leftCornerIcon.setImageResource(com.camera.xiami.pro.R.id.search_src_text);
			}
			if (topIcon != null) {
				this.topIcon.setImageResource(com.facebook.R.id.search_plate);
			}
			if (flashButton2 != null) {
				this.flashButton2.setImageResource(AppConfig.isTallScreen ? com.camera.xiami.pro.R.id.select_dialog_listview : com.facebook.R.id.parentPanel);
			}
			if (captureButton != null) {
				this.captureButton.setImageResource(AppConfig.isTallScreen ? com.facebook.R.id.search_bar : com.facebook.R.id.search_button);
			}
			if (gridIcon != null) {
				this.gridIcon.setImageResource(com.facebook.R.id.radio);
			}
			if (zoomIcon != null) {
				this.zoomIcon.setImageResource(com.facebook.R.id.search_badge);
			}
			if (bottomDividerView != null) {
				this.bottomDividerView.setBackgroundColor(-1);
			}
			if (infoText != null) {
				this.infoText.setTextColor(-1);
			}
			if (rightLabel != null) {
				this.rightLabel.setTextColor(AppConfig.accentColor);
			}
			if (leftLabel != null) {
				this.leftLabel.setTextColor(-16777216);
			}
			if (cameraSwitchButton != null) {
				this.cameraSwitchButton.setImageResource(this.captureMode == CaptureMode.CAMERA ? com.camera.xiami.pro.R.id.titleDividerNoCustom : com.facebook.R.id.progress_bar);
			}
			if (captureIcon != null) {
				this.captureIcon.setImageResource(2131165535);
			}
			if (chooseButton != null) {
				this.chooseButton.setImageResource(2131165534);
			}
			if (titleText2 != null) {
				this.titleText2.setTextColor(AppConfig.accentColor);
			}
			if (this.bottomInfoText != null) {
				this.bottomInfoText.setTextColor(AppConfig.isTallScreen ? -16777216 : -1);
			}
			// For example, on a tall screen 4:3 mode picks GRAY with darker text, and on other
			// screens it picks WHITE.
			applyThemeColor(AppConfig.isTallScreen ? BaseFragment.ThemeColor.GRAY : BaseFragment.ThemeColor.WHITE);
		} else if (mode == BaseCameraActivity.PictureMode.PIC_1X1) {
			if (leftCornerIcon != null) {
				this.leftCornerIcon.setImageResource(com.camera.xiami.pro.R.id.search_src_text);
			}
			if (topIcon != null) {
				this.topIcon.setImageResource(com.facebook.R.id.search_mag_icon);
			}
			if (flashButton2 != null) {
				this.flashButton2.setImageResource(AppConfig.isWideScreen ? com.facebook.R.id.parentPanel : com.camera.xiami.pro.R.id.select_dialog_listview);
			}
			if (captureButton != null) {
				this.captureButton.setImageResource(AppConfig.isWideScreen ? com.facebook.R.id.search_button : com.facebook.R.id.search_bar);
			}
			if (gridIcon != null) {
				this.gridIcon.setImageResource(com.facebook.R.id.radio);
			}
			if (zoomIcon != null) {
				this.zoomIcon.setImageResource(com.facebook.R.id.scrollView);
			}
			if (bottomDividerView != null) {
				this.bottomDividerView.setBackgroundColor(-1);
			}
			if (infoText != null) {
				this.infoText.setTextColor(AppConfig.accentColor);
			}
			if (rightLabel != null) {
				this.rightLabel.setTextColor(AppConfig.accentColor);
			}
			if (leftLabel != null) {
				this.leftLabel.setTextColor(AppConfig.accentColor);
			}
			if (cameraSwitchButton != null) {
				this.cameraSwitchButton.setImageResource(this.captureMode == CaptureMode.CAMERA ? com.camera.xiami.pro.R.id.titleDividerNoCustom : com.facebook.R.id.progress_bar);
			}
			if (captureIcon != null) {
				this.captureIcon.setImageResource(2131165535);
			}
			if (chooseButton != null) {
				this.chooseButton.setImageResource(2131165533);
			}
			if (titleText2 != null) {
				this.titleText2.setTextColor(AppConfig.accentColor);
			}
			if (this.bottomInfoText != null) {
				this.bottomInfoText.setTextColor(AppConfig.isWideScreen ? -1 : AppConfig.accentColor);
			}
			// The test is the reverse of 4:3: a wide screen gets WHITE, and any other screen gets
			// GRAY.
			applyThemeColor(AppConfig.isWideScreen ? BaseFragment.ThemeColor.WHITE : BaseFragment.ThemeColor.GRAY);
		}
		// Unlike the branches above, this choice reads the currentMode field rather than the mode
		// argument.
		if (this.bottomBar2 != null) {
			this.bottomBar2.setBackgroundColor(this.currentMode == PictureMode.PIC_FULL ? 16777215 : -1);
		}
		if (gridOverlay != null) {
			// Only PIC_FULL counts as 16:9 for the grid. Only PIC_1X1 switches the filter
			// controller into square mode, so 4:3 clears both flags.
			this.gridOverlay.setIs16x9(mode == PictureMode.PIC_FULL);
		}
		if (this.filterController != null) {
			this.filterController.setSquareMode(mode == PictureMode.PIC_1X1);
		}
	}

	/**
	 * The null check on filterController makes this a one-time setup. Repeat calls keep the
	 * existing BeautyFilter, the callback and the loaded fade animation.
	 */
	private void setupFilterPipeline() {
		if (this.filterController == null) {
			this.beautyFilter = new BeautyFilter();
			this.filterController = FilterController.getInstance(this);
			this.filterController.setFilter(this.beautyFilter);
			this.filterController.setEnabled(true);
			this.filterController.setFilterCallback(this.filterCallback);
			this.fadeAnimation = AnimationUtils.loadAnimation(this, 2130771981);
			this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the fade completes, the title is hidden but keeps its layout space. The
					// rotation layout is then brought up to date, unless animationCancelled was
					// set during the run.
					if (ActivityCameraInternal.this.titleText != null && !ActivityCameraInternal.this.animationCancelled) {
						ActivityCameraInternal.this.titleText.setVisibility(View.INVISIBLE);
						ActivityCameraInternal.this.updateRotationLayout();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					ActivityCameraInternal.this.animationCancelled = false;
				}
			});
		}
	}

	/**
	 * Does nothing if titleText already has the wanted rotation, so repeated calls do not touch
	 * the layout params.
	 */
	private void updateRotationLayout() {
		if (titleText == null) {
			return;
		}
		if (titleText.getRotation() != this.rotationDegrees) {
			titleText.setRotation(this.rotationDegrees);
			// Sideways means an odd multiple of 90 degrees. For example, 90 or -90 gives abs 90,
			// and 90 % 180 = 90, so the title is centred vertically. 180 gives 0, so it sticks to
			// the bottom.
			boolean b = Math.abs(this.rotationDegrees) % 180.0f != 0.0f;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			if (b) {
				// Passing 0 as the anchor removes the rule. Without this, ALIGN_PARENT_BOTTOM and
				// CENTER_VERTICAL would both be active.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				titleText.setLayoutParams(layoutParams);
			}
			else {
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleText.setLayoutParams(layoutParams);
				// Only the upright case recomputes the bottom margin, always with isVertical
				// false.
				updateBottomMargin(false);
			}
		}
	}

	/**
	 * Computes titleText's bottom margin in pixels from AppConfig.screenSize.y and the title's
	 * height. All arithmetic is integer, so divisions truncate.
	 */
	private void updateBottomMargin(boolean isVertical) {
		if (titleText == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		int marginFromEdge = displayHelper.toPixels(30);
		if (isVertical) {
			// With isVertical set, the title sits just above mid-screen. For example, with y =
			// 1920, height = 100 and toPixels(30) = 90, the margin is 1920 - 960 - 100 + 90 = 950.
			layoutParams.bottomMargin = ((AppConfig.screenSize.y - (AppConfig.screenSize.y / 2)) - layoutParams.height) + marginFromEdge;
		}
		else {
			// Otherwise the title sits about one seventh of the way up the area above the bottom
			// region. For example, with y = 1920, bottomAreaHeight = 400 and height = 100, the
			// margin is 1520 / 7 = 217, minus 100, giving 117. Multiplying by 1 has no effect.
			layoutParams.bottomMargin = ((AppConfig.screenSize.y - AppConfig.bottomAreaHeight) / 7 * 1) - layoutParams.height;
		}
		titleText.setLayoutParams(layoutParams);
	}

	private void applyThemeColor(BaseFragment.ThemeColor themeColor) {
		final int GRAY_RANGE_COLOR = 0xff454545;
		// Same RGB as GRAY_RANGE_COLOR, but with alpha 0x4d (about 30%), so the track shows
		// through.
		final int GRAY_BG_TRANSPARENT = 0x4d454545;
		if (beautySeekBar != null) {
			Drawable thumbDrawable = beautySeekBar.getThumb();
			Drawable barDrawable = beautySeekBar.getPeekDrawable();
			switch (themeColor) {
				// WHITE clears any colour filter so the thumb and bar draw in their own colours,
				// which undoes an earlier GRAY tint.
				case WHITE:
					beautySeekBar.setBackgroundColor(0x77ffffff);
					beautySeekBar.setRangeColor(0xffffffff);
					if (thumbDrawable != null) {
						thumbDrawable.clearColorFilter();
					}
					if (barDrawable != null) {
						barDrawable.clearColorFilter();
					}
					break;
				case GRAY:
					beautySeekBar.setBackgroundColor(GRAY_BG_TRANSPARENT);
					beautySeekBar.setRangeColor(GRAY_RANGE_COLOR);
					if (thumbDrawable != null) {
						// SRC_ATOP paints the gray only where the drawable already has pixels, so
						// the thumb keeps its shape and transparency.
						thumbDrawable.setColorFilter(GRAY_RANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
					}
					if (barDrawable != null) {
						barDrawable.setColorFilter(GRAY_RANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
					}
					break;
			}
			// Forces a redraw because the drawables' colour filters changed in place.
			beautySeekBar.invalidate();
		}
		// The aspect mode reaches cameraHelper only once the camera reports ready. Before that,
		// only the slider colours change.
		if (this.isCameraReady()) {
			this.cameraHelper.setPictureMode(this.currentMode);
		}
	}

	protected void hideLabel() {
		// INVISIBLE rather than GONE keeps the title's space, so its rotation and margin rules
		// still apply when it reappears.
		if (titleText != null) {
			titleText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shrinks the controls from 1.0 to 0.8, fades them from 1 to 0, pushes the labels down by
	 * leftLabel's height and shifts the secondary layout. The whole set runs only when
	 * previewLayout and cameraSwitchButton exist; otherwise the end state is applied at once.
	 */
	private void runPreviewAnimation() {
		ValueAnimator wrapperAnim = null;
		ValueAnimator animatorScale = ValueAnimator.ofFloat(1.0f, 0.8f);
		animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (float) animation.getAnimatedValue();
				applyScale(scale, true);
			}
		});

		ValueAnimator animatorAlpha = ValueAnimator.ofFloat(1.0F, 0.0F);
		animatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpha = (float) animation.getAnimatedValue();
				applyAlpha(alpha, true);
			}
		});

		ValueAnimator labelTranslation = null;
		if (leftLabel != null) {
			labelTranslation = ValueAnimator.ofFloat(0.0F, (float)leftLabel.getHeight());
			labelTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float translationY = (float) animation.getAnimatedValue();
					applyTranslationY(translationY, true);
				}
			});
		}

		if (previewLayout != null && cameraSwitchButton != null) {
			// Offset of the secondary layout within the bottom area. For example, with
			// bottomAreaHeight = 400, previewLayout height = 100, switch height = 80 and
			// toPixels(2) = 6, it is (400 - 100 - 80) / 2 - 6 = 104. A tall screen adds half the
			// status bar height, such as 72 / 2 = 36, giving 140.
			int previewHeight = AppConfig.isTallScreen ?
					(AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - displayHelper.toPixels(2)
					+ AppConfig.statusBarHeight / 2
					: (AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - displayHelper.toPixels(2);
			// Moves the secondary layout by half the bottom area minus that offset. With the
			// numbers above this is 200 - 104 = 96 pixels.
			wrapperAnim = ValueAnimator.ofFloat(0.0F, (float)(AppConfig.bottomAreaHeight / 2 - previewHeight));
			wrapperAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float translationY = (float) animation.getAnimatedValue();
					applyTranslationYSecondary(translationY, true);
				}
			});
		}

		// animatorScale and animatorAlpha are always built, so in practice this tests only whether
		// wrapperAnim was created.
		if (animatorScale != null && animatorAlpha != null && wrapperAnim != null) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(ANIM_DURATION);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);
					if (controlPanel != null) {
						controlPanel.setEnabled(true);
					}
					if (topPanel != null) {
						topPanel.setEnabled(true);
					}
					if (bottomPanel != null) {
						bottomPanel.setEnabled(true);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (controlPanel != null) {
						controlPanel.setEnabled(true);
					}
					if (topPanel != null) {
						topPanel.setEnabled(true);
					}
					if (bottomPanel != null) {
						bottomPanel.setEnabled(true);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					if (controlPanel != null) {
						controlPanel.setEnabled(false);
					}
					if (topPanel != null) {
						topPanel.setEnabled(false);
					}
					if (bottomPanel != null) {
						bottomPanel.setEnabled(false);
					}
					if (previewLayout != null) {
						previewLayout.setEnabled(false);
					}
					if (captureButton != null) {
						captureButton.setEnabled(false);
					}
					if (flashButton2 != null) {
						flashButton2.setEnabled(false);
					}
					if (cameraSwitchButton != null) {
						cameraSwitchButton.setEnabled(false);
					}
				}
			});
			animatorSet.playTogether(wrapperAnim, animatorScale, animatorAlpha, labelTranslation);
			animatorSet.start();
			return;
		}

		// No animation possible: jump straight to the end state
		if (captureButton != null) {
			captureButton.setEnabled(false);
		}
		if (flashButton2 != null) {
			flashButton2.setEnabled(false);
		}
		if (cameraSwitchButton != null) {
			cameraSwitchButton.setEnabled(false);
		}
		// Applies the same final values as the animators' last frame: scale 0.8, alpha 0, and the
		// labels shifted by their height.
		applyScale(0.8f, true);
		applyAlpha(0.0f, true);
		if (leftLabel != null) {
			applyTranslationY((float)leftLabel.getHeight(), true);
		}
		int yOffset = AppConfig.isTallScreen ?
				(AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - displayHelper.toPixels(2)
				+ AppConfig.statusBarHeight / 2
				: (AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - displayHelper.toPixels(2);
		// Same offset formula as the animated path, so both paths leave the secondary layout in
		// the same place.
		applyTranslationYSecondary((float)(AppConfig.bottomAreaHeight / 2 - yOffset), true);
	}
}

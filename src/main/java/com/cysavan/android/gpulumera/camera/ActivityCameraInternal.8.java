/*
 * Drives video recording from the camera screen. A shutter tap either starts recording or posts
 * the pending command to the handler. startRecording picks rotation and mirroring, then starts the
 * collage recorder, the elapsed-time text and a progress sweep. cancelRecording undoes that UI.
 * animateOverlay, hideTopControls and setSideButtonsEnabled fade and enable groups of views,
 * sharing the animating flag and the fixedUiEnabled/fixedUiVisible switches that decide whether
 * the camera switch button takes part. Each recording start also logs an analytics event built
 * from the current filter, camera side, beauty level, quality and picture mode.
 */
package com.cysavan.android.gpulumera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.video.recorder.RecorderCommand;
import com.b360.android.engine.video.recorder.VideoConfig;
import com.b360.android.engine.video.recorder.VideoRotation;
import com.b360.android.engine.view.GLCameraView;
import com.b360.base.analytics.Analytics;
import com.b360.base.util.log.Logger;
import com.b360.base.ui.NumberSeekbar;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VideoShutterView;

@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity
		implements ImageSaver.CameraCallback,
		GLCameraView.GLViewListener {

	protected ScaleRelativeLayout topPanel,bottomPanel;
	protected ScaleRotateImageView cameraSwitchButton,flashButton2;
	private ScaleRotateImageView captureButton,chooseButton;
	private RelativeLayout overlayLayout;
	protected NumberSeekbar beautySeekBar;
	protected RotateImageView rotateButton;
	enum SizeFitMode {
		FIT_IN_OUTSIZE, MULTIPLE_OF_OUTSIZE, MIN_SIZE
	}
	private ScaleRelativeLayout controlPanel;
	protected VideoShutterView videoShutter;
	private ObjectAnimator blinkAnimator;
	/**
	 * Set by cancelRecording and checked on its entry, so a second cancel is ignored; no method in
	 * this class clears it.
	 */
	private boolean captureLocked;
	private boolean fixedUiEnabled;
	private boolean fixedUiVisible;
	/**
	 * Zero means the next shutter tap starts recording; any other value is forwarded as arg1 of a
	 * 112 message instead.
	 */
	private int pendingCommand;
	private FilterController filterController;

	/**
	 * Clears recordingActive and sends CANCEL to the recorder only when doUseCurrentVideo is true.
	 * It then fades the timer text and progress bar, stops the progress sweep, returns the shutter
	 * to SHOW and reverses the overlay before the controls are shown again.
	 */
	private void cancelRecording(boolean doUseCurrentVideo) {
		if (captureLocked)
			return;

		recordingActive = false;
		captureLocked = true;

		if (doUseCurrentVideo) {
			videoRecorder.sendCommand(RecorderCommand.CANCEL);
		}
		if (infoText != null && infoText.getVisibility() == View.VISIBLE) {
			infoText.setVisibility(View.INVISIBLE);
			infoText.startAnimation(AnimationUtils.loadAnimation(ActivityCameraInternal.this, 2130771982));
		}

		// The bar is hidden only in onAnimationEnd so the exit animation plays on a visible view;
		// the null check there covers the field being cleared before the animation ends.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			Animation exitAnim = AnimationUtils.loadAnimation(this, 2130771988);
			exitAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (progressBar != null)
						progressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			progressBar.startAnimation(exitAnim);
		}

		// Cancelling stops the sweep where it is; the animator object is kept and restarted by
		// startRecording.
		if (blinkAnimator != null && blinkAnimator.isStarted()) {
			blinkAnimator.cancel();
		}

		if (videoShutter != null) {
			videoShutter.setMode(VideoShutterView.ShutterMode.SHOW);
		}
		animateOverlay(false);
		showControlsAnimated(true);
	}

	private void handleShutterClick() {
		if (pendingCommand == 0) {
			if(focusView!=null)
				focusView.setFocusState(300);
			startRecording();
		} else {
			// Skipping when a 112 message is already queued keeps rapid taps from queuing the same
			// command twice; with no handler the tap is dropped.
			if (handler == null || handler.hasMessages(112)) {
				return;
			}

			Message msg = Message.obtain();
			msg.what = 112;
			msg.arg1 = pendingCommand;
			handler.sendMessage(msg);

			if (videoShutter != null) {
				videoShutter.setTouchAnimation(false);
			}
		}
	}

	private long recordStartTime;
	private long accumulatedRecordTime;
	private void startRecording() {
		VideoRotation mediaRotation = VideoRotation.CW_0;
		// Orientations other than 90, 180 and 270, including 0 and any in-between value, keep
		// CW_0.
		switch (deviceOrientation) {
		case 90:
			mediaRotation = VideoRotation.CW_90;
			break;
		case 180:
			mediaRotation = VideoRotation.CW_180;
			break;
		case 270:
			mediaRotation = VideoRotation.CW_270;
			break;
		}
		// the rear camera is never mirrored; the front one unless the setting turns it off
		boolean mirror;
		if (cameraManager != null && cameraManager.getCameraInfo() != null && cameraManager.getCameraInfo().getCamera() != null) {
			mirror = cameraManager.getCameraInfo().isFront() && !AppConfig.noFrontMirror;
		} else {
			mirror = !AppConfig.noFrontMirror;
		}
		// If the recorder does not start, nothing below runs, so the timer, progress bar and
		// overlay stay as they were.
		if (!startCollage(mediaRotation, mirror)) {
			Logger.e("not start recording!!!! - error");
			return;
		}

		if (this.infoText != null) {
			this.infoText.setVisibility(View.VISIBLE);
			this.infoText.startAnimation(AnimationUtils.loadAnimation(this, com.camera.xiami.pro.R.anim.abc_tooltip_exit));
			this.infoText.setText("00:00:00");

			// The timer base is reset only when the text view exists.
			recordStartTime = System.currentTimeMillis();
			accumulatedRecordTime = 0;
		}
		// Unlimited recordings get no progress bar; otherwise the bar runs on a fixed 0 to 1000
		// scale whatever the time limit is.
		if (!VideoConfig.isUnlimited() && progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startAnimation(AnimationUtils.loadAnimation(this, 2130771991));
			progressBar.setMax(1000);
			progressBar.setProgress(0);

			if (blinkAnimator == null) {
				blinkAnimator = ObjectAnimator.ofInt(progressBar, "progress", new int[] { 0, 1000 });
			}
			// Duration is reapplied on every start because the animator is reused. Example: with
			// maxDurationMs of 15000 the bar gains about 67 units per second and reaches 1000
			// exactly at the limit.
			blinkAnimator.setDuration(VideoConfig.maxDurationMs);
			blinkAnimator.start();
		}

		animateOverlay(true);
		fadeOutControls();

		// The shutter is disabled while recording starts and re-enabled by a runnable posted 200
		// ms later on the same handler.
		setShutterEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setShutterEnabled(true);
			}
		}, 200);
		sendShotAnalytics(true);
	}

	private void sendShotAnalytics(boolean isVideo) {
		// Every value is read from live state; any exception while building them, for example from
		// a null filter name or camera info, is caught and only logged.
		try {
			// The inner condition compares a literal with itself, so the filter name always goes
			// through the prefix rule. Names starting with B or Original are sent unchanged, and
			// others get _LE appended, so Mono becomes Mono_LE. Quality maps HIGH to 0, MEDIUM to
			// 1 and anything else to 2. Picture mode maps PIC_FULL to Full, PIC_1X1 to 1:1 and
			// anything else to 3:4.
			Analytics.getInstance(this)
					.logEvent("Shot", "Filter", "shot",
							((filterController != null) ? ((filterController.getCurrentFilter() != null) ?
									(("sub6".equalsIgnoreCase("sub6")) ?
											((filterController.getCurrentFilter().getName().startsWith("B") || filterController.getCurrentFilter().getName().startsWith("Original")) ? filterController.getCurrentFilter().getName() : (filterController.getCurrentFilter().getName() + "_LE"))
											: filterController.getCurrentFilter().getName()
									) : "Unknown"
							) : "Unknown"),
							"Value1", cameraManager != null ? ((cameraManager.getCameraInfo().isFront()) ? ("front") : ("rear")) : "Unknown",
							"Value2", beautySeekBar == null ? "Unknown" : beautySeekBar.getProgress() + "",
							"Value3", AppConfig.quality == AppConfig.Quality.HIGH ? "0" : (AppConfig.quality == AppConfig.Quality.MEDIUM ? "1" : "2"),
							"Value4", filterController != null ? filterController.getFilterValue()+"" : "Unknown",
							"Value5", (pictureMode == BaseCameraActivity.PictureMode.PIC_FULL) ? ("Full") : ((pictureMode == BaseCameraActivity.PictureMode.PIC_1X1) ? "1:1" : "3:4"),
							"Value6", (isVideo) ? "Video" : "Camera"
					);
		} catch (Exception e) {
			Logger.e("sendFirebaseAnalytics error");
		}
	}

	/**
	 * Same fields and rules as sendShotAnalytics under the Imp event, with Value6 supplied by the
	 * caller instead of derived from the capture type.
	 */
	private void sendImpressionAnalytics(String value6) {
		try {
			Analytics.getInstance(this)
					.logEvent("Imp", "Filter", "shot",
							((filterController != null) ? ((filterController.getCurrentFilter() != null) ?
									(("sub6".equalsIgnoreCase("sub6")) ?
											((filterController.getCurrentFilter().getName().startsWith("B") || filterController.getCurrentFilter().getName().startsWith("Original")) ? filterController.getCurrentFilter().getName() : (filterController.getCurrentFilter().getName() + "_LE"))
											: filterController.getCurrentFilter().getName()
									) : "Unknown"
							) : "Unknown"),
							"Value1", cameraManager != null ? ((cameraManager.getCameraInfo().isFront()) ? ("front") : ("rear")) : "Unknown",
							"Value2", beautySeekBar == null ? "Unknown" : beautySeekBar.getProgress() + "",
							"Value3", AppConfig.quality == AppConfig.Quality.HIGH ? "0" : (AppConfig.quality == AppConfig.Quality.MEDIUM ? "1" : "2"),
							"Value4", filterController != null ? filterController.getFilterValue()+"" : "Unknown",
							"Value5", (pictureMode == BaseCameraActivity.PictureMode.PIC_FULL) ? ("Full") : ((pictureMode == BaseCameraActivity.PictureMode.PIC_1X1) ? "1:1" : "3:4"),
							"Value6", value6);
		} catch (Exception e) {
			Logger.e("sendFirebaseAnalytics error");
		}
	}

	private boolean isVideoPending = false;

	/**
	 * Fades chooseButton and controlPanel in when fadeIn is true or out when false, over 250 ms.
	 * cameraSwitchButton moves the opposite way unless fixedUiEnabled or fixedUiVisible keeps it
	 * out of the animation.
	 */
	private void animateOverlay(final boolean fadeIn) {
		isVideoPending = fadeIn;
		if (fadeIn) {
			ValueAnimator alphaAnimator2 = ValueAnimator.ofFloat(0.0f, 1.0f);
			alphaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float val = (float) animation.getAnimatedValue();

					// Alpha only rises here, so a view already more opaque is left alone. With
					// controlPanel at 0.6, frames below 0.6 are skipped and the panel joins the
					// fade from there.
					if (chooseButton!=null && val > chooseButton.getAlpha()) {
						chooseButton.setAlpha(val);
					}

					if (controlPanel != null && val > controlPanel.getAlpha()) {
						controlPanel.setAlpha(val);
					}
				}
			});

			float cameraBtnAlpha = 1.f;
			if(cameraSwitchButton !=null)
			{
				cameraBtnAlpha = cameraSwitchButton.getAlpha();
			}

			// Starts from the button's current alpha so a fade interrupted midway continues
			// without a jump.
			ValueAnimator cameraSwitchButtonAnimator = ValueAnimator.ofFloat(cameraBtnAlpha, 0f);
			cameraSwitchButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (float) animation.getAnimatedValue();
					cameraSwitchButton.setAlpha(alpha);
				}
			});


			Logger.e("tester 0");
			final AnimatorSet set = new AnimatorSet();
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);

					if (chooseButton!=null)
						chooseButton.setEnabled(true);

					if (controlPanel!=null)
						controlPanel.setEnabled(true);

					if(!fixedUiEnabled && !fixedUiVisible && cameraSwitchButton!=null)
						cameraSwitchButton.setVisibility(View.INVISIBLE);

					animating = false;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					if (chooseButton != null)
						chooseButton.setEnabled(true);

					if (controlPanel!=null)
						controlPanel.setEnabled(true);

					if(!fixedUiEnabled && !fixedUiVisible && cameraSwitchButton!=null)
						cameraSwitchButton.setVisibility(View.INVISIBLE);

					animating = false;

				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animating = true;

					if (chooseButton != null) {
						chooseButton.setVisibility(View.VISIBLE);
						chooseButton.setEnabled(false);
					}

					if (controlPanel != null) {
						controlPanel.setVisibility(View.VISIBLE);
						controlPanel.setEnabled(false);
					}

					if(!fixedUiEnabled && !fixedUiVisible && cameraSwitchButton!=null) {
						cameraSwitchButton.setVisibility(View.VISIBLE);
						cameraSwitchButton.setEnabled(false);
					}

				}
			});

			// With a fixed UI the camera switch button is left out and only the panel fade plays.
			if(fixedUiEnabled || fixedUiVisible) {
				if(set!=null && alphaAnimator2!=null) {
					set.play(alphaAnimator2);
					set.start();
				}
			} else {
				if(set!=null && alphaAnimator2!=null && cameraSwitchButtonAnimator!=null) {
					set.play(alphaAnimator2).with(cameraSwitchButtonAnimator);
					set.start();
				}
			}
		} else {
			ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);

			alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float val = (float) animation.getAnimatedValue();

					// Mirror of the fade-in rule: alpha only falls, so a view already dimmer than
					// the current frame is not brightened.
					if (chooseButton != null && val < chooseButton.getAlpha()) {
						chooseButton.setAlpha(val);
					}

					if (controlPanel != null && val < controlPanel.getAlpha()) {
						controlPanel.setAlpha(val);
					}
				}
			});

			float cameraBtnAlpha = 1.f;
			ValueAnimator cameraSwitchButtonAnimator = null;
			if(cameraSwitchButton !=null)
			{
				cameraBtnAlpha = cameraSwitchButton.getAlpha();
				cameraSwitchButtonAnimator = ValueAnimator.ofFloat(cameraBtnAlpha, 1f);
				cameraSwitchButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float alpha = (float) animation.getAnimatedValue();
						cameraSwitchButton.setAlpha(alpha);
					}
				});
			}

			final AnimatorSet set = new AnimatorSet();
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					animating = false;
					if (chooseButton != null)
						chooseButton.setVisibility(View.GONE);

					if (controlPanel != null)
						controlPanel.setVisibility(View.GONE);

					if (cameraSwitchButton != null)
						cameraSwitchButton.setEnabled(true);

				}

				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);
					animating = false;
					if (chooseButton != null)
						chooseButton.setVisibility(View.GONE);

					if (controlPanel != null)
						controlPanel.setVisibility(View.GONE);

					if (cameraSwitchButton != null)
						cameraSwitchButton.setEnabled(true);
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animating = true;
					if (chooseButton != null) {
						chooseButton.setVisibility(View.VISIBLE);
						chooseButton.setEnabled(false);
					}

					if (controlPanel != null) {
						controlPanel.setVisibility(View.VISIBLE);
						controlPanel.setEnabled(false);
					}

					if(!fixedUiEnabled && !fixedUiVisible && cameraSwitchButton!=null) {
						cameraSwitchButton.setVisibility(View.VISIBLE);
						cameraSwitchButton.setEnabled(false);
					}

				}
			});

			if(fixedUiEnabled || fixedUiVisible) {
				if(set!=null && alphaAnimator!=null) {
					set.play(alphaAnimator);
					set.start();
				}
			} else {
				if(set!=null && alphaAnimator!=null && cameraSwitchButtonAnimator!=null) {
					set.play(alphaAnimator).with(cameraSwitchButtonAnimator);
					set.start();
				}
			}
		}
	}

	/**
	 * Enabled buttons go to alpha 1 and disabled ones to 0, over 200 ms when animate is true or at
	 * once otherwise. The enabled flag is set before any fade starts.
	 */
	private void setSideButtonsEnabled(boolean enabled, boolean animate) {
		if (leftButton != null) {
			leftButton.setEnabled(enabled);

			if(animate) leftButton.animate().alpha((enabled) ? 1.0f : 0.f).setDuration(200).start();
			else leftButton.setAlpha((enabled) ? 1.0f : 0.f);
		}

		if(rightButton !=null) {
			rightButton.setEnabled(enabled);
			if(animate) rightButton.animate().alpha((!enabled) ? 0.0f : 1.f).setDuration(200).start();
			else rightButton.setAlpha((!enabled) ? 0.0f : 1.f);
		}

	}

	protected ScaleLinearLayout bottomBar;
	protected TextView labelText,hintLabel;
	private TextView infoText;
	private ProgressBar progressBar;
	private boolean recordingActive;
	private boolean animating = false;

	/**
	 * Dims the screen for recording. The top panel, top menu and overlay fade to 0 and the bottom
	 * panel to 0.4, all over 250 ms. Then the shutter switches to PAUSE and a visible overlay is
	 * hidden.
	 */
	private void hideTopControls() {
		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				// As in animateOverlay, alpha only decreases, so a panel already below the current
				// frame's value keeps its own alpha.
				if (topPanel != null && val < topPanel.getAlpha()) {
					topPanel.setAlpha(val);
				}

				if (topMenuLayout != null && val < topMenuLayout.getAlpha()) {
					topMenuLayout.setAlpha(val);
				}

				if (overlayLayout != null && val < overlayLayout.getAlpha()) {
					overlayLayout.setAlpha(val);
				}
			}
		});

		// The bottom panel stops at 0.4, so it stays partly visible during recording.
		ValueAnimator alphaAnimator2 = ValueAnimator.ofFloat(1.0f, 0.4f);
		alphaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				if (bottomPanel != null && val < bottomPanel.getAlpha()) {
					bottomPanel.setAlpha(val);
				}
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only topPanel becomes GONE; the others stay in the layout at zero alpha but
				// disabled.
				super.onAnimationEnd(animation);
				if (topPanel != null)
					topPanel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				if (topPanel != null) {
					topPanel.setEnabled(false);
				}

				if (topMenuLayout != null) {
					topMenuLayout.setEnabled(false);
				}

				if (overlayLayout != null) {
					overlayLayout.setEnabled(false);
				}

				if (flashButton2 != null) {
					flashButton2.setEnabled(false);
				}

				if (captureButton != null) {
					captureButton.setEnabled(false);
				}

				if (bottomPanel != null) {
					bottomPanel.setEnabled(false);
				}
			}
		});
		set.setDuration(250);

		if (alphaAnimator != null && alphaAnimator2 != null) {
			set.playTogether(alphaAnimator, alphaAnimator2);
			set.start();
		} else {
			if (topPanel != null) {
				topPanel.setEnabled(false);
				topPanel.setAlpha(0);
			}

			if (topMenuLayout != null) {
				topMenuLayout.setEnabled(false);
				topMenuLayout.setAlpha(0);
			}

			if (overlayLayout != null) {
				overlayLayout.setEnabled(false);
				overlayLayout.setAlpha(0.f);
			}

			if (flashButton2 != null) {
				flashButton2.setEnabled(false);
			}
			if (captureButton != null) {
				captureButton.setEnabled(false);
			}
			if (bottomPanel != null) {
				bottomPanel.setEnabled(false);
				bottomPanel.setAlpha(0.4f);
			}
		}

		if (videoShutter != null) {
			videoShutter.changeMode(VideoShutterView.ShutterMode.PAUSE, true);
		}

		// setOverlayVisible is called only when overlayVisible is set, so an already hidden
		// overlay is not touched.
		if(overlayVisible) {
			setOverlayVisible(false, true);
		}
	}

	/**
	 * Groups the full-size, preview and thumbnail bitmaps of one capture; enabled starts true.
	 */
	private class BitmapSet {
		public boolean enabled = true;
		public Bitmap original, preview, thumbnail;

		public BitmapSet(Bitmap original, Bitmap preview, Bitmap thumbnail) {
			this.original = original;
			this.preview = preview;
			this.thumbnail = thumbnail;
		}
	}

	/**
	 * Each constant answers isVideo itself; CAMERA is the only still mode.
	 */
	public enum CaptureMode {
		CAMERA {
			@Override
			public boolean isVideo() {
				return false;
			}
		}, VIDEO_FROM_CAMERA {
			@Override
			public boolean isVideo() {
				return true;
			}
		};

		public abstract boolean isVideo();
	}

}

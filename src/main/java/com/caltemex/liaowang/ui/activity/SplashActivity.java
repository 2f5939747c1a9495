/*
 * Shows the start-screen advert passed in as a string extra, then counts down and opens the main
 * screen. The advert is parsed on a worker thread. threadDataInited then loads an optional
 * foreground picture and an optional background image, and whichever path applies starts the
 * countdown through startTimeCount. The countdown runnable reposts itself each second on the main
 * handler until no time is left. Tapping skip, or tapping the picture when it has a link, cancels
 * the countdown and leaves early.
 */
package com.caltemex.liaowang.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.Splash.SplashBean;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.KJCore;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class SplashActivity extends BaseActivity {
	
	public static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Countdown tick in milliseconds; the stop time is divided by it to give whole seconds for the
	 * skip label.
	 */
	public static final int INTERVAL = 1000;

	@BindView(id = R.id.iv_splash_background)
	private ImageView mIvBackground;

	@BindView(id = R.id.iv_splash_image)
	private ImageView mIvImage;
	@BindView(id = R.id.iv_splash_start_image)
	private ImageView mIvStartImage;
	@BindView(id = R.id.btn_splash_jumpto, click = true)
	private TextView mBtnJumpTo;

	private final KJBitmap mKjb = KJCore.getKJBitmap();

	private SplashBean mSplashBean;

	/**
	 * Milliseconds remaining, seeded from the bean's stop time and lowered by one interval per
	 * tick.
	 */
	private long mLeftTime = 0;
	private boolean mIsPaused = false;
	private Bitmap mPicBitmap;
	private Bitmap mBgBitmap;
	/**
	 * Set once the countdown starts, so later calls to startTimeCount do nothing; onResume also
	 * reads it to decide whether to repost.
	 */
	private Boolean mIsStartTimeCount = false;
	/**
	 * True while the foreground picture is still loading; the background's onFinish checks it and
	 * leaves display to the picture's callback.
	 */
	private Boolean needWaitImageLoaded = false;

	private Animation mPicAnim;

	private Runnable mTimeCountRunnable = new Runnable() {

		@Override
		public void run() {
			// Subtracts before checking. With a stop time of 3000, ticks leave 2000, 1000 and then
			// 0, at which point the main screen opens about three seconds after the countdown
			// began.
			mLeftTime -= INTERVAL;
			if (null == mMainLoopHandler) {
				return;
			}
			if (isFinishing()) {
				return;
			}
			mMainLoopHandler.removeCallbacks(mTimeCountRunnable);
			if (0 >= mLeftTime) {
				if (!isFinishing()) {
					showActivity(aty, MainActivity.class);
					aty.finish();
				}
			} else {
				if (mBtnJumpTo.getVisibility() == View.VISIBLE) {
					// Integer division gives whole seconds; for example, 2000 ms left shows 2.
					mBtnJumpTo.setText("跳过 " + String.valueOf(mLeftTime / INTERVAL));
				}
				mMainLoopHandler.postDelayed(mTimeCountRunnable, INTERVAL);
			}
		}
	};

	/**
	 * Reached from the animation end, from load failures, or when there are no images; the flag
	 * turns every call after the first into a no-op.
	 */
	private void startTimeCount() {
		synchronized (mIsStartTimeCount) {
			if (!mIsStartTimeCount) {
				mIsStartTimeCount = true;
				mMainLoopHandler.postDelayed(mTimeCountRunnable, INTERVAL);
			}
		}
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void initDataFromThread() {
		super.initDataFromThread();

		// Runs off the main thread and expects the splash_data extra written by the launching
		// screen; its stop time seeds the countdown.
		mSplashBean = JsonUtil.toBean(SplashBean.class, getIntent().getExtras().getString("splash_data"));
		mLeftTime = mSplashBean.getStop_time();
	}

	@Override
	public boolean isStartInitDataFromThread() {
		return true;
	}

	@Override
	protected void threadDataInited() {
		super.threadDataInited();
		displayStartAdvert();
	}

	/***************************** 生命周期 **********************************/

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsPaused && mIsStartTimeCount) {
			// Resumes the countdown that onPause cancelled; only done after a pause and once the
			// countdown has started, so a resume does not start it early.
			mMainLoopHandler.postDelayed(mTimeCountRunnable, INTERVAL);
		}
		if (mIsPaused) {
			mIsPaused = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPaused = true;
		// Cancels the pending tick so the countdown freezes while the screen is hidden; mLeftTime
		// keeps its value.
		mMainLoopHandler.removeCallbacks(mTimeCountRunnable);
	}

	/***************************** 加载显示start advert **********************************/

	private void displayStartAdvert() {
		// The same animation is later set on both the picture and the background; when a picture
		// is shown, its end starts the countdown.
		mPicAnim = AnimationUtils.loadAnimation(aty, R.anim.start_advert_anim);
		mPicAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startTimeCount();
			}
		});

		// With a foreground picture the countdown waits for its animation to end, and the
		// background is held back until the picture has loaded or failed to.
		if (!StringUtils.isEmpty(mSplashBean.getPic_url())) {
			needWaitImageLoaded = true;
			mKjb.display(mIvImage, mSplashBean.getPic_url(), new BitmapCallBack() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					super.onSuccess(bitmap);
					synchronized (needWaitImageLoaded) {
						mPicBitmap = bitmap;
						showPicImage();
						showBgImage();
						needWaitImageLoaded = false;
					}
				}

				@Override
				public void onFailure(Exception e) {
					super.onFailure(e);
					needWaitImageLoaded = false;
					showBgImage();
					startTimeCount();
				}
			});
		}
		if (!StringUtils.isEmpty(mSplashBean.getBg_url())) {
			// With only a background, the skip button appears at once showing the full seconds;
			// otherwise showPicImage shows it.
			if (StringUtils.isEmpty(mSplashBean.getPic_url())) {
				mBtnJumpTo.setVisibility(View.VISIBLE);
				mBtnJumpTo.setText("跳过 " + String.valueOf(mSplashBean.getStop_time() / INTERVAL));
			}
			mKjb.display(mIvBackground, mSplashBean.getBg_url(), new BitmapCallBack() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					mBgBitmap = bitmap;
				}

				@Override
				public void onFailure(Exception e) {
					super.onFailure(e);
					// Background only: no animation will run, so the countdown starts here.
					if (StringUtils.isEmpty(mSplashBean.getPic_url())) {
						startTimeCount();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					synchronized (needWaitImageLoaded) {
						if (!needWaitImageLoaded) {
							showBgImage();
						}
					}
				}
			});
		}
		// There is nothing to show or animate, so the countdown starts immediately.
		if (StringUtils.isEmpty(mSplashBean.getPic_url()) && StringUtils.isEmpty(mSplashBean.getBg_url())) {
			startTimeCount();
		}
	}

	public void showPicImage() {
		if (mPicBitmap == null) {
			return;
		}
		KJLoger.debug("显示前景广告图片");
		mIvStartImage.setVisibility(View.GONE);
		// Scales the picture to the screen width while keeping its aspect ratio. For example, a
		// 1000x1500 bitmap on a 1080x1920 screen gets a height of 1620 and a top margin of 150,
		// which centres it vertically.
		int height = AppContext.screenW * mPicBitmap.getHeight() / mPicBitmap.getWidth();
		RelativeLayout.LayoutParams picLaytoutParams = new RelativeLayout.LayoutParams(AppContext.screenW, height);
		if (height < AppContext.screenH) {
			picLaytoutParams.topMargin = (AppContext.screenH - height) / 2;
		}
		mIvImage.setLayoutParams(picLaytoutParams);
		mIvImage.setAnimation(mPicAnim);
		mIvImage.setVisibility(View.VISIBLE);
		mBtnJumpTo.setVisibility(View.VISIBLE);
		mBtnJumpTo.setText("跳过 " + String.valueOf(mSplashBean.getStop_time() / INTERVAL));
		if (!StringUtils.isEmpty(mSplashBean.getUrl())) {

			mIvImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops the countdown so it cannot open a second main screen; the browser is
					// started after the main screen so that it opens over it.
					mMainLoopHandler.removeCallbacks(mTimeCountRunnable);
					showActivity(aty, MainActivity.class);
					showBrowserActivity("", mSplashBean.getUrl());
					aty.finish();
				}
			});
		}
	}

	public void showBgImage() {
		if (mBgBitmap == null) {
			return;
		}
		// The visibility check means repeat calls, from the picture's success and from the
		// background's onFinish, set the image only once.
		if (mIvBackground.getVisibility() == View.GONE) {
			KJLoger.debug("显示背景广告图片");
			mIvBackground.setAnimation(mPicAnim);
			mIvBackground.setVisibility(View.VISIBLE);
			mIvBackground.setImageBitmap(mBgBitmap);
		}
	}

	/***************************** 用户交互 **********************************/

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.btn_splash_jumpto:
				// Cancels the pending tick before leaving, so it cannot fire on a finishing
				// screen.
				mMainLoopHandler.removeCallbacks(mTimeCountRunnable);
				showActivity(aty, MainActivity.class);
				finish();
				break;

			default:
				break;
		}
	}

}

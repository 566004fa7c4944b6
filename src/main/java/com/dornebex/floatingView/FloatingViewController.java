/*
 * Shows a draggable floating button over the host activity through its WindowManager and, on a
 * tap, opens a MenuListView beside it. getSdkInstance hands out one shared instance, and init adds
 * the button at the position last saved in the activity's preferences. Touch handling moves the
 * button with the finger and snaps it to the nearer side edge on release. Each touch, tap or menu
 * open reposts a three second runnable that closes the menu, swaps in a half-edge image and saves
 * the position. The static wManager doubles as the shown flag: init does nothing while it is set,
 * and removeAllWindow clears it.
 */
package com.dornebex.floatingView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.util.ResourceUtil;

import java.lang.reflect.Field;

public class FloatingViewController {

	/**
	 * Static, so the scale worked out by the first init is reused afterwards; 0 means not yet
	 * computed.
	 */
	private static float screenScale = 0;
	/**
	 * Cached by getStatusBarHeight; 0 means not yet read.
	 */
	private int statusBarHeight; // 狀態欄高度

	private Activity contextActivity;

	/**
	 * This is a single instance; while the button is off screen, it follows the activity passed on
	 * the latest call.
	 */
	private static volatile FloatingViewController viewInstance = null;
	private int floatViewId;
	// 右半透明
	private int leftViewId;
	// 左半透明
	private int rightViewId;

	/**
	 * The finger position in screen pixels, with the status bar height taken off y; after a drag
	 * release x holds 0 or screenWidth.
	 */
	private float xInScreen; // 父視圖的x位置
	private float yInScreen;// 父視圖的y位置
	private float xDownInScreen; // 表示事件按下時的x位置
	private float yDownInScreen;
	/**
	 * Touch offset inside the button at ACTION_DOWN, subtracted in updateViewPosition so the
	 * touched point stays under the finger.
	 */
	private float xInView;// 表示父視圖上的x位置
	private float yInView;
	private int viewLeft; // 左窗口位置

	private static WindowManager wManager;
	private ImageView circleButton;
	private WindowManager.LayoutParams wmParams;
	private WindowManager.LayoutParams wmcParams;
	private MenuListView childView = null;

	// 獲取屏幕屬性height, width
	private int screenWidth = 0;
	private int viewLength = 0;

	private SharedPreferences locationPreferences;
	Handler handler = new Handler();
	private LinearLayout containerLayout;

	private int[] location = { 0, 0 };

	/**
	 * Collapse step that runs three seconds after the last release, tap or menu open; touch down
	 * and tap cancel it first, so it fires only once the button is left alone.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 隐藏长view
			removeBigWindow();
			SharedPreferences.Editor editor = locationPreferences.edit();
			if (xInScreen < screenWidth / 2) {
				circleButton.setImageResource(leftViewId);
			} else {
				circleButton.setImageResource(rightViewId);

			}
			// Stores the edge rather than the finger x, so the next init places the button at 0 or
			// screenWidth.
			if (xInScreen > screenWidth / 2) {
				editor.putFloat("x", screenWidth);
				wmParams.x = (int) xInScreen;
			} else {
				editor.putFloat("x", 0);
				wmParams.x = (int) (xInScreen - xInView);
			}
			if (wManager != null) {
				wManager.updateViewLayout(circleButton, wmParams);
			}
			editor.putFloat("y", yInScreen);
			editor.commit();
		}
	};

	public FloatingViewController(Activity activity) {
		contextActivity = activity;
	}

	/**
	 * Double-checked creation on the volatile field; the activity is swapped only while wManager
	 * is null, so a shown button stays tied to the activity it was added through.
	 */
	public static FloatingViewController getSdkInstance(Activity activity) {
		if (viewInstance == null) {

			synchronized (FloatingViewController.class) {
				if (viewInstance == null) {
					viewInstance = new FloatingViewController(activity);
				}
			}
		}
		if (wManager == null) {
			viewInstance.contextActivity = activity;
		}
		return viewInstance;
	}

	public void init() {
		// Guards against adding the button twice; removeAllWindow must run before init can show it
		// again.
		if (wManager != null) {
			return;
		}
		// 这里命名错了，需要修正
		leftViewId = ResourceUtil.getDrawableId(contextActivity, "sh_user_float_half_right_view");
		rightViewId = ResourceUtil.getDrawableId(contextActivity, "sh_user_float_half_left_view");
		floatViewId = ResourceUtil.getDrawableId(contextActivity, "sh_user_float_view");

		wManager = contextActivity.getWindowManager();

		wmParams = new WindowManager.LayoutParams();
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		circleButton = new ImageView(contextActivity);
		screenWidth = new SizeUtils(contextActivity).sysWidth;
		// Takes the smaller of the two scale factors, e.g. height 0.5 and width 0.75 give 0.5 and
		// a viewLength of 128.
		if (screenScale == 0) {
			if (new SizeUtils(contextActivity).screenHeightScale < new SizeUtils(contextActivity).screenWidthScale) {
				screenScale = new SizeUtils(contextActivity).screenHeightScale;
			} else {
				screenScale = new SizeUtils(contextActivity).screenWidthScale;
			}
		}
		viewLength = (int) (256 * screenScale);

		circleButton.setImageResource(floatViewId);
		circleButton.getLocationOnScreen(location);
		viewLeft = wmParams.x;
		circleButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacks(runnable);
					circleButton.setImageResource(floatViewId);

					xInView = event.getX();
					yInView = event.getY();
					xDownInScreen = event.getRawX();
					// The status bar height is removed here and in ACTION_MOVE alike, so the
					// checks against yDownInScreen compare values measured the same way.
					yDownInScreen = event.getRawY() - getStatusBarHeight();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					Log.e("test", xInScreen + "down" + yInScreen);
					break;
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					// Any movement away from the down point closes an open menu; the position is
					// updated either way.
					if (xInScreen == xDownInScreen && yInScreen == yDownInScreen) {

					} else {
						removeBigWindow();
					}
					updateViewPosition(false);
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(runnable, 3000);
					// A release at exactly the down point counts as a tap: returning false lets
					// the click listener run, while the drag branch returns true and consumes the
					// event.
					if (xInScreen == xDownInScreen && yInScreen == yDownInScreen) {

						return false;
					}

					// Snaps to the nearer side, e.g. on a 1080 wide screen a release at x 600 goes
					// to 1080 and one at 400 goes to 0.
					if (xInScreen > screenWidth / 2) {
						xInScreen = screenWidth;
					} else {
						xInScreen = 0;
					}

					// A release whose raw y is above the button height plus the status bar height
					// sets yInScreen to the button height.
					if (event.getRawY() < circleButton.getHeight() + getStatusBarHeight()) {
						yInScreen = circleButton.getHeight();
					}
					updateViewPosition(true);
					return true;
				default:
					break;
				}
				return false;
			}
		});
		circleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				circleButton.setImageResource(floatViewId);
				circleButton.getLocationOnScreen(location);
				Log.d("test", "location-x:" + location[0] + "--Y:" + location[1]);
				// 窗口位置判断，根据位置弹出和左窗口
				viewLeft = wmParams.x;
				// A button on the right half opens its menu toward the left, otherwise toward the
				// right.
				if (viewLeft > screenWidth / 2) {
					openLeftBigWindow();

				} else {
					openRightBigWindow();
				}
			}
		});
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// 读取最后依靠屏幕左右侧时的位置
		locationPreferences = contextActivity.getPreferences(Context.MODE_PRIVATE);
		// Without a saved position the button starts at the right edge, at half the screen height.
		xInScreen = locationPreferences.getFloat("x", new SizeUtils(contextActivity).sysWidth);
		yInScreen = locationPreferences.getFloat("y", new SizeUtils(contextActivity).sysHeight / 2);
		// Default touch offsets, used by the collapse runnable and by updateViewPosition until a
		// touch sets them.
		xInView = 60;
		yInView = 60;
		wmParams.x = (int) xInScreen;
		wmParams.y = (int) yInScreen;
		wManager.addView(circleButton, wmParams);
		handler.postDelayed(runnable, 3000);
	}

	protected void openLeftBigWindow() {
		// Acts as a toggle: a tap while the menu is open closes it instead of opening another.
		if (wmcParams != null || childView != null) {
			removeBigWindow();

		} else {
			wManager = contextActivity.getWindowManager();
			wmcParams = new WindowManager.LayoutParams();
			wmcParams.format = PixelFormat.RGBA_8888;
			wmcParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wmcParams.gravity = Gravity.LEFT | Gravity.TOP;
			// x is the screen width less 0.86 button widths for each entry plus one, less one more
			// button width; e.g. width 1080, button 100 and 4 entries give 1080 - 430 - 100 = 550.
			wmcParams.x = (int) (screenWidth - circleButton.getWidth() * (ListBean.getURLLIST().size() + 1) * 0.86
					- circleButton.getWidth());
			wmcParams.y = wmParams.y;
			wmcParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmcParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			childView = new MenuListView(contextActivity, circleButton.getHeight(), screenScale, screenWidth, wManager, wmcParams, MenuListView.Orientation.LEFT,
					this);
			containerLayout = new LinearLayout(contextActivity);
			containerLayout.addView(childView);
			wManager.addView(containerLayout, wmcParams);

		}
		handler.postDelayed(runnable, 3000);

	}

	protected void openRightBigWindow() {
		if (wmcParams != null || childView != null) {
			removeBigWindow();
		} else {
			wManager = contextActivity.getWindowManager();
			wmcParams = new WindowManager.LayoutParams();
			wmcParams.format = PixelFormat.RGBA_8888;
			wmcParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wmcParams.gravity = Gravity.LEFT | Gravity.TOP;
			// The right-side menu starts one button width from the left edge, level with the
			// button.
			wmcParams.x = circleButton.getWidth();
			wmcParams.y = wmParams.y;
			wmcParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmcParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			childView = new MenuListView(contextActivity, circleButton.getHeight(), screenScale, screenWidth, wManager, wmcParams, MenuListView.Orientation.RIGHT,
					this);
			containerLayout = new LinearLayout(contextActivity);
			containerLayout.addView(childView);
			wManager.addView(containerLayout, wmcParams);
		}
		handler.postDelayed(runnable, 3000);

	}

	protected void removeBigWindow() {
		// The open methods test wmcParams and childView, so clearing them makes the next tap build
		// a fresh menu.
		if (wManager != null && childView != null && wmcParams != null) {
			wManager.removeView(containerLayout);
			wmcParams = null;
			childView = null;
		}

	}

	public void removeAllWindow() {
		// The menu is removed before the button, and wManager is nulled so init and getSdkInstance
		// treat the button as gone.
		if (circleButton != null && wManager != null) {

			removeBigWindow();
			wManager.removeView(circleButton);
			wManager = null;
		}
	}

	private int getStatusBarHeight() {
		// Reads the status_bar_height id from Android's internal R.dimen class by reflection and
		// converts it to pixels; if the lookup fails the field stays 0 and the lookup is retried
		// on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field;
				try {
					field = c.getField("status_bar_height");
					int x = field.getInt(o);
					statusBarHeight = contextActivity.getResources().getDimensionPixelSize(x);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 更新view的位置
	 * 
	 * @param isUp
	 *            是否是手指抬起
	 */
	private void updateViewPosition(boolean isUp) {
		wmParams.x = (int) (xInScreen - xInView);
		wmParams.y = (int) (yInScreen - yInView);
		wManager.updateViewLayout(circleButton, wmParams);
		if (isUp) {
			SharedPreferences.Editor editor = locationPreferences.edit();
			// The finger position, not the window origin, is stored, with x cut to a whole number
			// first.
			editor.putFloat("x", (int) xInScreen);
			editor.putFloat("y", yInScreen);
			editor.commit();
		}
	}

}

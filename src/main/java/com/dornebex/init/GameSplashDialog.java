/*
 * This dialog shows sh_start_image.jpg from the assets full screen. When the image decodes, the
 * dialog dismisses itself after 2500 ms, but only if the hosting Activity is neither finishing nor
 * destroyed. If the image is missing or cannot be decoded, it closes at once. The delayed check
 * casts the context to Activity, so callers pass an Activity.
 */
package com.dornebex.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SHLog;

import java.io.InputStream;

/**
 * 闪屏界面
 */
public class GameSplashDialog extends Dialog {
	private Context context;
	private Bitmap bit = null;
	private ImageView iv_bg;

	public GameSplashDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public GameSplashDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "sh_show_flash_activity"));
		//去除状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		iv_bg = (ImageView) findViewById(ResourceUtil.getId(context, "iv_show_bg"));
		// Any failure to open or decode the image leaves bit null, which leads to the
		// immediate-close branch below.
		try {
			InputStream is = context.getAssets().open("sh_start_image.jpg"); 
			bit = BitmapFactory.decodeStream(is);
			is.close();
			iv_bg.setImageBitmap(bit);
		} catch (Exception e) {
		}
		if (bit != null) {
			// The no-argument Handler posts to the looper of the thread that runs onCreate,
			// normally the main thread.
			new Handler().postDelayed(new Runnable() {		 
				@Override
				public void run() {
					// Activity仍存活时才关闭闪屏
					if(!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
						onSplashStop();
					}
				}
			}, 2500);
		} else {
			SHLog.i("No adding welcomeImage");
			onSplashStop();
		}
	}
	
	private void onSplashStop() {
		dismiss();
	}
}

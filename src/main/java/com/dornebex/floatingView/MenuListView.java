package com.dornebex.floatingView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The floating ball's menu: one item per ListBean.getURLLIST() entry (a nav/lists object with
 * "title" and "url"), opened beside the ball. An item opens its address and closes the menu.
 * FloatingViewController places the window (wManager, wmcParams); each item is as high as the ball.
 */
public class MenuListView extends LinearLayout {

    public enum Orientation {
        LEFT, RIGHT
    }

    // Each item is 0.86 ball widths wide, as FloatingViewController's estimate of the menu width.
    private static final float ITEM_WIDTH_RATIO = 0.86f;

    private final FloatingViewController controller;

    public MenuListView(Context context, int viewHeight, float screenScale, int screenWidth, WindowManager wManager,
                        WindowManager.LayoutParams wmcParams, Orientation orientation, FloatingViewController controller) {
        super(context);
        this.controller = controller;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 200 of 255.
        setBackgroundColor(Color.argb(200, 0, 0, 0));

        // For example, a 120 px ball gives items at least 103 px wide (120 × 0.86 = 103.2). Longer
        // titles make an item wider.
        int itemWidth = (int) (viewHeight * ITEM_WIDTH_RATIO);
        // The list is read once, when the menu is built. A malformed entry is logged and skipped,
        // and the rest still show.
        for (String entry : ListBean.getURLLIST()) {
            try {
                JSONObject item = new JSONObject(entry);
                TextView tv = new TextView(context);
                tv.setText(item.optString("title", ""));
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                // 36 px at the design size
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * screenScale);
                tv.setMinWidth(itemWidth);
                final String url = item.optString("url", "");
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is closed before the address opens.
                        MenuListView.this.controller.removeBigWindow();
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
                // A height of 0 or less falls back to wrap content.
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        viewHeight > 0 ? viewHeight : LayoutParams.WRAP_CONTENT);
                // Opened to the left of the ball, the first entry sits next to the ball.
                if (orientation == Orientation.LEFT) {
                    // Inserting at 0 reverses the entries: A, B, C read C B A, with A next to the
                    // ball.
                    addView(tv, 0, lp);
                } else {
                    addView(tv, lp);
                }
            } catch (JSONException e) {
                SHLog.e("MenuListView bad entry: " + entry);
            }
        }
    }
}

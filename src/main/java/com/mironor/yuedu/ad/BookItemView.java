/*
 * Builds a list row for one book, with a 46 dp icon on the left. A column fills the rest of the
 * width, holding a title, a line with subtitle and size, and a one-line source. The setters only
 * change the texts and icon, prefixing the subtitle and size with strings from Constants.
 */
package com.mironor.yuedu.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.Constants;

public class BookItemView extends LinearLayout {
    public ImageView icon;
    private TextView titleView, subtitleView;
    private TextView sourceView;
    private TextView sizeView;
    private Context context;

    public BookItemView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        // Adds six dp of padding on every side, converted to pixels for the current screen.
        setPadding(AppUtils.dipToPx(context, 6), AppUtils.dipToPx(context, 6), AppUtils.dipToPx(context, 6), AppUtils
                .dipToPx(context, 6));

        FrameLayout iconFrame = new FrameLayout(context);
        icon = new ImageView(context);
        // Shows the platform's default app icon until setIcon replaces it.
        icon.setImageResource(android.R.drawable.sym_def_app_icon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppUtils.dipToPx(context, 46),
                AppUtils.dipToPx(context, 46));
        lp.gravity = Gravity.CENTER;
        iconFrame.addView(icon, lp);
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        addView(iconFrame, llp);

        LinearLayout sub1 = new LinearLayout(context);
        // This padding is in raw pixels, unlike the dip-converted sizes used elsewhere in this
        // row.
        sub1.setPadding(10, 0, 0, 0);
        sub1.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xff1b80b9);
        titleView.setTextSize(16);
        LayoutParams ssllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        sub1.addView(titleView, ssllp);

        LinearLayout sub2 = new LinearLayout(context);
        sub2.setOrientation(LinearLayout.HORIZONTAL);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xff888888);
        subtitleView.setTextSize(14);
        // Capped at 100 dp and kept to one line, so a long subtitle leaves room for the size
        // beside it.
        subtitleView.setMaxWidth(AppUtils.dipToPx(context, 100));
        subtitleView.setSingleLine(true);
        ssllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        sub2.addView(subtitleView, ssllp);

        sizeView = new TextView(context);
        sizeView.setTextColor(0xff888888);
        sizeView.setTextSize(14);

        ssllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Puts 10 pixels between the subtitle and the size.
        ssllp.leftMargin = 10;

        sub2.addView(sizeView, ssllp);

        sub1.addView(sub2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sourceView = new TextView(context);
        sourceView.setTextColor(0xff888888);
        sourceView.setTextSize(14);
        sourceView.setSingleLine();
        // A source too long for the row is cut with an ellipsis at its end.
        sourceView.setEllipsize(TextUtils.TruncateAt.END);
        ssllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sub1.addView(sourceView, ssllp);

        llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column take all the width left after the icon.
        llp.weight = 1;
        addView(sub1, llp);
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSource(String source) {
        sourceView.setText(source);
    }

    public void setSubtitle(String subtitle) {

        subtitleView.setText(Constants.SUBTITLE_PREFIX + subtitle);
    }

    /**
     * The int is widened to float for formatSize.
     */
    public void setSize(int size) {
        sizeView.setText(Constants.SIZE_PREFIX + formatSize(size));
    }

    /**
     * Treats size as kilobytes. Above 1024 it divides by 1024 and truncates to two decimals, so
     * 2000 gives 195.31 truncated to 195, which prints as 1.95M. At 1024 or less it rounds up, so
     * 500 gives 500K and exactly 1024 gives 1024K.
     */
    private String formatSize(float size) {
        if (size > 1024) {
            int i = (int) (size / 1024f * 100);
            return i / 100f + "M";
        }
        return (int) Math.ceil(size) + "K";
    }

}

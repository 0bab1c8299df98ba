/*
 * Builds the in-app ad panel for one BookRecord, where the record's rank selects either a bare
 * image with a close button or a framed image with more, download and close buttons. The
 * constructor stores its collaborators and resolves the skin folder that button images are read
 * from. It then builds the views and may schedule AnimationStarter on the given Handler.
 * AdButtonListener and AdCloseTask read the package-private fields and call dispatchAction, which
 * forwards results to the ProgressListener.
 */
package com.mironor.yuedu.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mironor.yuedu.ADMediaActivity;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.codec.FileDrawableLoader;

public class AdContainerView extends FrameLayout {

    /**
     * Width in pixels of the white border around the full layout's image. buildFullLayout
     * recomputes it from screen density.
     */
    private int strokeWidth = 2;
    /**
     * Replaced in buildFullLayout by a density-scaled value.
     */
    private int closeSize = 59;

    /**
     * Tag values matched by AdButtonListener's switch: 0 is close, 1 is download and 2 is more.
     */
    private final int TAG_CLOSE = 0;
    private final int TAG_DOWNLOAD = 1;
    private final int TAG_MORE = 2;
    /**
     * Tags 3 and 4 have no case in AdButtonListener, so a view carrying them does nothing there.
     */
    private final int TAG_RELOAD = 3;
    private final int TAG_EXTRA = 4;

    Context context;
    com.mironor.yuedu.cache.BookRecord info;
    AnimationDrawable animation = null;
    Handler handler;
    private ImageView reloadView = null;
    private FrameLayout panel;
    private boolean ready = false;
    private com.mironor.yuedu.cache.ProgressListener listener;
    private int offset = 0;
    private int alpha = 255;
    /**
     * Chooses between the status codes 3 and 0 sent with download and more taps. It also chooses 1
     * or 0 as the first argument to ADMediaActivity.start.
     */
    boolean downloadable;

    private boolean autoDismiss;
    private Drawable background = null;
    private ImageView imageView;
    private String path = "";
    private String resourceDir;
    /**
     * Read by AdButtonListener on close: 0 closes at once, and any other value plays the animation
     * first.
     */
    int state = 0;

    public AdContainerView(Context context, com.mironor.yuedu.cache.BookRecord info, Handler handler,
                           com.mironor.yuedu.cache.ProgressListener listener, AnimationDrawable animation, int alpha,
                           boolean downloadable, boolean autoDismiss, Drawable background, int state) {
        super(context);
        // Skin folder holding close.dat, more.dat and download.dat. Every button image is read
        // from a file here rather than from app resources.
        this.resourceDir = Environment.getExternalStorageDirectory() + "/"
                + Constants.ROOT_DIR + "/ui/" + Constants.UI_STYLE
                + "/";
        setBackgroundColor(Color.TRANSPARENT);
        this.context = context;
        this.state = state;
        this.autoDismiss = autoDismiss;
        this.handler = handler;
        this.alpha = alpha;
        this.downloadable = downloadable;
        this.listener = listener;
        this.background = background;
        this.info = info;
        // Per-record folder built from the record's index and folderName.
        this.path = Environment.getExternalStorageDirectory() + "/"
                + Constants.ROOT_DIR + info.index + "/" + info.folderName
                + "/dt/";
        imageView = new ImageView(context);
        this.animation = animation;
        // onPrepare runs before the layout is built, and its result is ignored here.
        onPrepare();
        setupLayout();
        // With autoDismiss set, the handler calls onAnimationReady after 5000 ms; that method does
        // nothing in this class.
        if (this.autoDismiss) {
            handler.postDelayed(new AnimationStarter(this), 5000);
        }
    }

    /**
     * Rank 2 gives the simple layout and rank 1 the full one. Any other rank leaves the container
     * with no children.
     */
    public void setupLayout() {
        if (info.rank == 2) {
            buildSimpleLayout();
        } else if (info.rank == 1) {
            buildFullLayout();
        }
    }

    /**
     * Centres the ad image inside the panel and places the close button over its top-left corner.
     * This works because a FrameLayout stacks later children on top of earlier ones and defaults
     * them to the top-left.
     */
    public void buildSimpleLayout() {
        AdButtonListener al = new AdButtonListener(this);

        panel = new FrameLayout(context);
        this.addView(panel);

        FrameLayout imageFrame = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        panel.addView(imageFrame, layoutParams);
        LayoutParams imageLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageFrame.addView(imageView, imageLp);

        // background must be non-null here. Its alpha is applied before it becomes the image.
        background.setAlpha(alpha);
        imageView.setImageDrawable(background);
        reloadView = new ImageView(context);
        reloadView.setTag(TAG_RELOAD);
        ImageView closeView = new ImageView(context);
        closeView.setTag(TAG_CLOSE);
        closeView.setImageDrawable(FileDrawableLoader.getFileDrawable(context, resourceDir
                + "close.dat"));
        closeView.setOnClickListener(al);
        // Gives the close icon an opaque black backing.
        closeView.setBackgroundColor(0xFF000000);

        imageFrame.addView(closeView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stacks the ad image, framed by a white stroke, above a strip with more and download buttons
     * aligned bottom-right. The close button is then overlaid at the top-left of the whole stack.
     */
    public void buildFullLayout() {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        // Sizes scale linearly from 240 dpi with integer division. At 160 dpi strokeWidth is
        // 3*160/240 = 2 and closeSize is 8320/240 = 34; at 480 dpi they are 6 and 104.
        strokeWidth = 3 * dpi / 240;
        closeSize = 52 * dpi / 240;
        int moreSize = 23 * dpi / 240;

        AdButtonListener al = new AdButtonListener(this);

        panel = new FrameLayout(context);
        this.addView(panel);

        FrameLayout imageFrame = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        panel.addView(imageFrame, layoutParams);

        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        FrameLayout imageWrap = new FrameLayout(context);
        // Padding equal to the stroke width leaves room for the border drawn by the
        // GradientDrawable set as this frame's background below.
        imageWrap.setPadding(strokeWidth, strokeWidth, strokeWidth,
                strokeWidth);
        imageWrap.addView(imageView);
        frame.addView(imageWrap, llp);
        imageFrame.addView(frame, llp);

        background.setAlpha(alpha);
        imageView.setImageDrawable(background);

        FrameLayout progressFrame = new FrameLayout(context);
        LinearLayout progressLayout = new LinearLayout(context);
        ImageView moreView = new ImageView(context);

        moreView.setTag(TAG_MORE);
        moreView.setImageDrawable(FileDrawableLoader.getFileDrawable(context, resourceDir + "more.dat"));
        moreView.setOnClickListener(al);
        progressLayout.addView(moreView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView dlView = new ImageView(context);

        dlView.setTag(TAG_DOWNLOAD);
        dlView.setImageDrawable(FileDrawableLoader.getFileDrawable(context, resourceDir
                + "download.dat"));
        dlView.setOnClickListener(al);
        progressLayout.addView(dlView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        progressFrame.addView(progressLayout, layoutParams);
        // progressFrame is added after imageWrap in the vertical frame, so the button strip sits
        // under the image.
        frame.addView(progressFrame);
        // The listener's onClick is empty, but registering it makes the strip clickable, so taps
        // on its empty area stop here.
        progressFrame.setOnClickListener(new AdClickListener(this));

        ImageView closeView = new ImageView(context);
        closeView.setTag(TAG_CLOSE);
        closeView.setImageDrawable(FileDrawableLoader.getFileDrawable(context, resourceDir
                + "close.dat"));
        closeView.setOnClickListener(al);

        // Added last, so the close button draws over the image stack at the frame's top-left.
        imageFrame.addView(closeView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // All three colours are fully transparent, so only the white stroke shows.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x00000000, 0x00000000, 0x00000000});
        gd.setStroke(strokeWidth, 0xFFFFFFFF);
        imageWrap.setBackgroundDrawable(gd);

    }

    public boolean onPrepare() {
        return true;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * listener must be non-null. Every close and download path in AdButtonListener ends here with
     * result 1.
     */
    public void dispatchAction(int result) {

        listener.onComplete(result);
    }

    public void onAnimationReady(AnimationDrawable animation) {

    }

    public void onVisibilityChanged(boolean downloadable) {
    }

    /**
     * Serializes the record so the activity receives it as data, passing 1 when downloadable and 0
     * otherwise.
     */
    public void openAdActivity() {
        ADMediaActivity.start(context, downloadable ? 1 : 0, info.serialize());
    }

    /**
     * Stores the new level and applies it to whichever of the animation and background drawables
     * exist, skipping any that are null.
     */
    public void setAlphaLevel(int alpha) {

        this.alpha = alpha;
        if (animation != null) {
            animation.setAlpha(alpha);
        }
        if (background != null) {
            background.setAlpha(alpha);
        }
    }
}

/*
 * A circular progress view that draws a background ring, then either an arc stroke with a centred
 * percentage (style 0) or a filled pie slice (style 1) in proportion to progress over max.
 * setProgress clamps to max and requests a redraw with postInvalidate, so it may be called from
 * any thread.
 */
package com.mironor.yuedu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {
	private Paint paint = new Paint();
	
	private int backgroundColor = 0xFF3BAB25;
	private int progressColor = 0xFFFFFF00;
	private int textColor = 0xFFFFFF00;
	private float textSize = 20f;
	private float strokeWidth = 15;
	
	private int max = 100;
	private int progress;
	private boolean showText = true;
	private int style = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int center = getWidth() / 2;
		// Keeps the stroke inside the view: a 100 px wide view with a 15 px stroke gives center 50
		// and radius 50 - 7.5 = 42 after truncation.
		int radius = (int) (center - strokeWidth / 2);

		// 绘制背景圆圈
		paint.setColor(backgroundColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(center, center, radius, paint);

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// For progress 30 of max 120 this is 30/120*100 = 25, drawn as 25%; nothing is drawn at
		// 0%.
		int percent = (int) (((float) progress / (float) max) * 100);
		float textWidth = paint.measureText(percent + "%");

		if (showText && percent != 0 && style == 0) {
			canvas.drawText(percent + "%", center - textWidth / 2, center
					+ textSize / 2, paint);
		}

		// 绘制圆圈进度
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(progressColor);
		RectF oval = new RectF(center - radius, center - radius, center
				+ radius, center + radius);

		switch (style) {
		case 0:
			paint.setStyle(Style.STROKE);
			// The sweep uses integer math and starts at the 3 o'clock angle: progress 25 of 100
			// sweeps 360*25/100 = 90 degrees.
			canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
			break;
		case 1:
			paint.setStyle(Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
			break;
		}
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置进度
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}
}

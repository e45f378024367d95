/*
 * Two modes share the progress field: while spinning, onDraw draws a quarter arc starting at
 * progress, advances progress by 10 degrees and schedules its own next frame; otherwise it draws
 * an arc of progress degrees from the top. startSpinning and setProgress switch modes, and
 * stopSpinning also zeroes progress, so the static arc starts empty afterwards. Stroke and text
 * sizes are given in dp and scaled by the display density once, in the constructor.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc: spinning while busy (startSpinning/stopSpinning), or showing a progress of
 * 0 to 360 degrees, with an optional text in the middle.
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;
	private boolean spinning = false;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(Color.parseColor("#DDDDDD"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(Color.parseColor("#2E9AFE"));
		textPaint.setColor(Color.parseColor("#333333"));
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void startSpinning() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		progress = 0;
		invalidate();
	}

	/** degrees, 0 to 360 */
	public void setProgress(int progress) {
		// Leaving spin mode here ends the redraw loop, since onDraw reposts only while spinning.
		spinning = false;
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by the full stroke width so the stroke, centred on the oval, stays inside the
		// view.
		float inset = rimPaint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, progress - 90, 90, false, barPaint);
			// Wraps the start angle: from 355 the next frame starts at 5.
			progress = (progress + 10) % 360;
			// Redraws about every 30 ms while spinning; the loop ends on the first draw after
			// spinning is cleared.
			postInvalidateDelayed(30);
		} else {
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on the
		// middle of the view.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}

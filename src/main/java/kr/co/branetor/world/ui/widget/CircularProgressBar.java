/*
 * Paints a download ring: a full track circle, then a progress arc over it sized by the last
 * setProgress value, which redraws the view at once.
 */
package kr.co.branetor.world.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress of 0 to 100 as an arc clockwise from the top, over a light full ring, centred in
 * the view.
 */
public class CircularProgressBar extends View {

	private static final int COLOR_TRACK = 0xFFDDDDDD;
	private static final int COLOR_PROGRESS = 0xFF2E7BD6;

	private int mProgress = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private float mDensity;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * mDensity);
	}

	public void setProgress(int progress) {
		// Takes 0 to 100, as PodCastItem.progress holds.
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 32 dp each way; resolveSize yields the parent's exact size, or its limit when
		// that is smaller.
		setMeasuredDimension(resolveSize((int) (32 * mDensity), widthMeasureSpec),
				resolveSize((int) (32 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is drawn half outside its path, so insetting the oval by half the width keeps
		// the ring inside the square.
		float inset = mPaint.getStrokeWidth() / 2f;
		// Example: a 48 by 32 view gives size 32, left 8 and top 0, a centred square.
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mRect.set(left + inset, top + inset, left + size - inset, top + size - inset);

		mPaint.setColor(COLOR_TRACK);
		canvas.drawArc(mRect, 0, 360, false, mPaint);

		mPaint.setColor(COLOR_PROGRESS);
		// Progress 25 gives 360*25/100 = 90 degrees, swept from -90 (top) round to 0 (right).
		canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mPaint);
	}
}

package kr.co.branetor.world.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state switch. A tap toggles it and tells the listener the new state; setChecked only sets
 * the state. On is drawn green with the word "ON", off grey with "OFF".
 */
public class SlideButton extends View {

	public interface OnCheckChangedListner {
		public void onCheckChanged(View view, boolean checked);
	}

	private static final int COLOR_ON = 0xFF2E9E4A;
	private static final int COLOR_OFF = 0xFF9E9E9E;

	private boolean mChecked = false;
	private OnCheckChangedListner mOnCheckChangedListner;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * mDensity);
		setClickable(true);
	}

	public void setOnCheckChangedListner(OnCheckChangedListner l) {
		mOnCheckChangedListner = l;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		invalidate();
		// The Twitter switch of the settings screen has no listener.
		if (mOnCheckChangedListner != null) {
			mOnCheckChangedListner.onCheckChanged(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (64 * mDensity), widthMeasureSpec),
				resolveSize((int) (32 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

		mPaint.setColor(0xFFFFFFFF);
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		canvas.drawText(mChecked ? "ON" : "OFF", getWidth() / 2f, y, mPaint);
	}
}

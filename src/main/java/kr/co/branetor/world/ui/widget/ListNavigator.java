/*
 * Draws page dots from two stored values; setSize and setPosition do not redraw, so new values
 * show only at the next draw.
 */
package kr.co.branetor.world.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots: setSize dots in a centred row, the one at setPosition drawn dark and the others light.
 */
public class ListNavigator extends View {

	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFFBBBBBB;

	private int mSize = 0;
	private int mPosition = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public ListNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setSize(int size) {
		mSize = size;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 100 by 16 dp unless the parent fixes the size.
		setMeasuredDimension(resolveSize((int) (100 * mDensity), widthMeasureSpec),
				resolveSize((int) (16 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 4 * mDensity;
		float gap = 16 * mDensity;
		// Centres the row: with 3 dots and a 16 dp gap the first sits 16 dp left of centre, so the
		// dots fall at -16, 0 and +16 dp.
		float x = getWidth() / 2f - gap * (mSize - 1) / 2f;
		float y = getHeight() / 2f;

		for (int i = 0; i < mSize; i++) {
			// A position outside 0 to size-1 leaves every dot light.
			mPaint.setColor(i == mPosition ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawCircle(x + gap * i, y, radius, mPaint);
		}
	}
}

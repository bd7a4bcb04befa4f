/*
 * A view that shrinks its text one pixel at a time until the whole string fits on one line within
 * the view's width minus left and right padding, never going below a floor size. The ceiling is
 * the text size the view had when it was built. resizeText runs again after each measure, on each
 * width change and on each text change, and every run starts again from the ceiling.
 */
package com.pelvetia.internetchecker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	public float maxTextSize;
	public float minTextSize;

	public AutoResizeTextView(final Context context) {
		super(context);
		initTextSizes();
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initTextSizes();
	}

	public final void initTextSizes() {
		// getTextSize is in pixels, so the ceiling is whatever size the view had when constructed
		// (for example from XML attributes). The floor is a fixed 6 px.
		this.maxTextSize = getTextSize();
		this.minTextSize = 6;
	}

	// Shrinks the text size step by step until the text fits the available width
	public final void resizeText(final String text, final int boxWidth) {
		// A zero width is skipped. That happens for example in onTextChanged before the first
		// layout, when getWidth() still returns 0.
		if (boxWidth > 0) {
			final int availableWidth = boxWidth - getPaddingLeft() - getPaddingRight();
			float trySize = maxTextSize;
			
			while (true) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
				// Each size is applied before measuring, so getPaint() reflects it. Example: with
				// a ceiling of 20 px and text that first fits at 17 px, the loop tries 20, 19, 18
				// and 17, then stops.
				if ((trySize <= minTextSize)
						|| (getPaint().measureText(text) <= availableWidth)) {
					break;
				}
				trySize -= 1;
				// The size is clamped so that a non-integer gap cannot step below the floor, for
				// example from 6.5 to 5.5.
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
			}
			
			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	
	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		resizeText(getText().toString(),
				MeasureSpec.getSize(widthMeasureSpec));
	}

	@Override
	public void onSizeChanged(final int width, final int height,
			final int oldw, final int oldh) {
		if (width != oldw) {
			resizeText(getText().toString(), width);
		}
	}

	@Override
	public void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		resizeText(text.toString(), getWidth());
	}

	/**
	 * The new limit only takes effect on the next resizeText call, such as after the next measure
	 * or text change.
	 */
	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	
}

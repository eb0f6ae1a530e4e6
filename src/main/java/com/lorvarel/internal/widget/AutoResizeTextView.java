package com.lorvarel.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto adjusts text size to fit within the width of the view,
 * never going below the minimum text size.
 */
public class AutoResizeTextView extends TextView {
	// Upper bounds for text size, starts at the text size of the view
	private float mMaxTextSize;

	// Lower bounds for text size
	private float mMinTextSize;

	private Paint paint;
	private float precision;

	// Default constructor override
	public AutoResizeTextView(Context context) {
		super(context);
		initialize();
	}

	// Default constructor when inflating from XML file
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	// Initialize the text view with necessary attributes
	private void initialize() {
		// In pixels, like every size here, since the result is applied with COMPLEX_UNIT_PX.
		mMinTextSize = 8;

		// Set the text size
		mMaxTextSize = getTextSize();
		
		// Set precision
		precision = 0.5f;
		
		paint = new Paint();
	}
	
	public float getMinTextSize() {
		return mMinTextSize;
	}

	public void setMinTextSize(int mMinTextSize) {
		this.mMinTextSize = mMinTextSize;
	}

	public float getMaxTextSize() {
		return mMaxTextSize;
	}

	public void setMaxTextSize(int mMaxTextSize) {
		this.mMaxTextSize = mMaxTextSize;
	}

	public float getPrecision() {
		return precision;
	}

	public void setPrecision(float precision) {
		this.precision = precision;
	}

	/**
	 * When text changes, resize the text to fit the current width.
	 */
	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		resizeText(text.toString(), getWidth());
	}

	/**
	 * If the text view width changed, resize the text to fit the new width.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		if (w != oldW) {
			resizeText(getText().toString(), w);
		}
	}

	/**
	 * Resize the text size to fit the specified width
	 * 
	 * @param width
	 */
	private void resizeText(String text, int width) {
		// Width is 0 before layout or under an unspecified measure spec, and nothing is resized
		// then.
		if (width <= 0)
			return;

		Context context = getContext();
		Resources resources = Resources.getSystem();
		int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
		float high = mMaxTextSize;
		float low = 0;

		if (context != null) {
			resources = context.getResources();
		}

		// Measures with a copy of the view's paint, so typeface and style match without resizing
		// the view during the search.
		paint.set(this.getPaint());
		
		paint.setTextSize(high);
		
		// The search runs only when the text overflows at the maximum size. Text that fits keeps
		// the maximum.
		if (paint.measureText(text) > targetWidth) {
			high = searchTextSize(resources, text, targetWidth, low, high);
			if (high < mMinTextSize) {
				// Never go below the minimum size
				high = mMinTextSize;
			}
		}
		
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
	}
	
	// Binary search for the largest size whose text width fits the target width
	private float searchTextSize (Resources resources, String text, float targetWidth, float low, float high)
	{
		float mid = (low + high) / 2.0f;
		// With the PX unit, applyDimension returns mid unchanged, so every size in the search
		// stays in pixels, the same unit as getTextSize.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, resources.getDisplayMetrics()));
		float width = paint.measureText(text);
		
		// Stops once the range is narrower than precision and returns low, the last size known to
		// fit. From 0 to 40 with precision 0.5 this takes seven halvings.
		if(high - low < precision)
			return low;
		
		float resultSize = mid;
		
		if(width > targetWidth)
			resultSize = searchTextSize(resources, text, targetWidth, low, mid);
		else if(width < targetWidth)
			resultSize = searchTextSize(resources, text, targetWidth, mid, high);
		
		return resultSize;
	
	}
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		resizeText(getText().toString(), width);
	}
}

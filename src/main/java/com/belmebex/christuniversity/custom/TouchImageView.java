/*
 * Feeds touches to a ScaleGestureDetector and turns each pinch step into a scale on a Matrix used
 * as the image matrix. The running zoom stays between 1 and 4 times the scale the image had when
 * the first pinch began.
 */
package com.belmebex.christuniversity.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image is zoomed by pinching, from its first scale up to four times that.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float zoom = 1f;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Only the first pinch takes this branch; later pinches keep adding to the same
				// matrix.
				if (getScaleType() != ScaleType.MATRIX) {
					// start from the image as it is shown now
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Clamps the step so that zoom stays within 1 to 4: at zoom 3.5 a factor of 1.5 is
				// cut to about 1.14, and at zoom 1 a factor of 0.8 is raised to 1.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				// Scaling about the gesture's focus point keeps that part of the image under the
				// fingers.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming, even if the superclass would
		// decline it.
		return true;
	}
}

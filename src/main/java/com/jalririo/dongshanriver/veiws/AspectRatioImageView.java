/*
 * Image view that measures itself from its drawable's intrinsic aspect ratio. When one
 * measure-spec size is zero it derives that side from the other, and when both are non-zero it
 * takes them as given. Only the sizes are read, never the spec modes. Any exception while
 * measuring falls back to the parent class's normal measurement.
 */
package com.jalririo.dongshanriver.veiws;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 长宽比例不变，調整長/寬
 */

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try { //use the try-catch block to catch errors while measuring the drawable
            Drawable d = getDrawable();
            if(d==null){
                // With no drawable the view takes no space at all.
                setMeasuredDimension(0,0);
            }else {
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                if (heightSize == 0 && widthSize == 0)
                    setMeasuredDimension(widthSize, heightSize);
                else if (heightSize == 0) {
                    int width = widthSize;
                    // Height follows the drawable's height-to-width ratio with integer division;
                    // for example width 600 and a 400x300 drawable give 600 * 300 / 400 = 450.
                    int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                    setMeasuredDimension(width, height);
                } else if (widthSize == 0) {
                    int height = heightSize;
                    // For example height 300 and a 400x300 drawable give width 300 * 400 / 300 =
                    // 400.
                    int width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                    setMeasuredDimension(width, height);
                } else {
                    // Both sizes are non-zero, so the given box is used as is and the image's
                    // ratio is not kept.
                    setMeasuredDimension(widthSize, heightSize);
                }
            }
        } catch (Exception e) {
            // An intrinsic width or height of 0 throws ArithmeticException in the divisions above,
            // and this branch then measures the view the standard way.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

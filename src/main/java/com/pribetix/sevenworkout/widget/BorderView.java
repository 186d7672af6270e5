/*
 * View that paints straight borders along chosen edges, with color and width taken from layout
 * attributes at construction. Edges are selected by OR-ing bit flags in through enableBorderFlag,
 * which redraws, and onDraw draws one line for each set flag. Nothing is drawn unless both color
 * and width are non-zero.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import com.pribetix.sevenworkout.R;

public class BorderView extends android.view.View {
    /**
     * Each flag is a separate bit, so edges combine, e.g. TOP | LEFT = 0x05.
     */
    public static final int TOP_BORDER_FLAG = 0x01;
    public static final int BOTTOM_BORDER_FLAG = 0x01<<1;
    public static final int LEFT_BORDER_FLAG = 0x01<<2;
    public static final int RIGHT_BORDER_FLAG = 0x01<<3;

    /* The border width. */
    private int borderWidth;
    /* The border color*/
    private int borderColor;
    /* The border flags. */
    private int borderFlags;

    public BorderView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BorderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(borderColor != 0 && borderWidth != 0) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            if(width != 0 && height != 0) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);

                // A stroke is centered on its line, so the top and left lines at 0 show only half
                // their width, while the bottom and right lines are moved in by the full width;
                // with height 100 and width 4 the bottom line sits at 96 and covers 94 to 98.
                paint.setStrokeWidth(borderWidth);
                paint.setColor(borderColor);

                if((borderFlags & TOP_BORDER_FLAG) == TOP_BORDER_FLAG) {
                    canvas.drawLine(0, 0, width, 0, paint);
                }
                if((borderFlags & BOTTOM_BORDER_FLAG) == BOTTOM_BORDER_FLAG) {
                    canvas.drawLine(0, height - borderWidth, width, height - borderWidth, paint);
                }
                if((borderFlags & LEFT_BORDER_FLAG) == LEFT_BORDER_FLAG) {
                    canvas.drawLine(0, 0, 0, height, paint);
                }
                if((borderFlags & RIGHT_BORDER_FLAG) == RIGHT_BORDER_FLAG) {
                    canvas.drawLine(width - borderWidth, 0, width - borderWidth, height, paint);
                }
            }
        }
    }

    public BorderView enableBorderFlag(int flag) {
        // Only a single known flag is accepted; a combined value such as TOP | BOTTOM (3) is
        // ignored, so call once per edge, chaining on the returned view.
        if(flag == TOP_BORDER_FLAG || flag == BOTTOM_BORDER_FLAG
                || flag == LEFT_BORDER_FLAG || flag == RIGHT_BORDER_FLAG) {
            borderFlags |= flag;
            invalidate();
        }

        return this;
    }

    public void clearBorderFlags() {
        // There is no invalidate here, so removed borders vanish only on the next redraw.
        borderFlags = 0;
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if(!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderViewOptions);
            // Index 0 of BorderViewOptions is the color and index 1 the width in pixels, both
            // defaulting to 0, which turns drawing off.
            borderColor = array.getColor(0, 0);
            borderWidth = array.getDimensionPixelSize(1, 0);
            array.recycle();

            borderFlags = 0;
        }
    }
}

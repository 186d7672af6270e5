/*
 * Draws a seven-column line chart. It first draws a grid of seven vertical and six horizontal
 * lines, then a polyline through one point per column with a dot on each point. Each value is an
 * integer number of grid steps above the bottom line and is set through setValues, which triggers
 * a redraw. Sizes and colors come from XML once at construction. While the view is attached, the
 * value line color follows the StyleManager primary color.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class StatisticView extends android.view.View implements Observer {

    private final static int STATISTIC_NUMBER_OF_HORIZONTAL_LINES = 6;
    private final static int STATISTIC_NUMBER_OF_VERTICAL_LINES = 7;

    private int lineWidth, lineColor;
    private int valueLineWidth, valueLineColor;
    private int valueRadius, valueFillColor;
    private int horizontalPadding;
    /**
     * Holds one entry per column and is kept exactly as passed. A null array or missing entries
     * are drawn as 0.
     */
    private int[] values;

    public StatisticView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public StatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public StatisticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatisticView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Nothing is drawn on a zero-sized canvas.
        if (width != 0 && height != 0) {
            // Both divisions are integer divisions, so Math.floor has nothing left to round. With
            // width 720 and padding 10, each column is 700 / 7 = 100 pixels wide and its line sits
            // at its center, from x = 60 to x = 660. With height 300, radius 8 and value line
            // width 2, the step is (300 − 16 − 4) / 5 = 56, so top is 10 and bottom is 290.
            int verticalLineWidth = (int) Math.floor((width - horizontalPadding * 2) / STATISTIC_NUMBER_OF_VERTICAL_LINES);
            int horizontalLineHeight = (int) Math.floor((height - valueRadius * 2 - valueLineWidth * 2) / (STATISTIC_NUMBER_OF_HORIZONTAL_LINES - 1));
            // Top and bottom are inset by the dot radius plus the value line width, so an outlined
            // dot on the top or bottom line stays inside the view.
            int top = valueRadius + valueLineWidth;
            int bottom = top + horizontalLineHeight * (STATISTIC_NUMBER_OF_HORIZONTAL_LINES - 1);

            Paint paint = new Paint();
            paint.setColor(lineColor);
            paint.setStrokeWidth(lineWidth);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);

            for (int h = 0; h < STATISTIC_NUMBER_OF_VERTICAL_LINES; h++) {
                float x = horizontalPadding + (h + 0.5f) * verticalLineWidth;
                canvas.drawLine(x, top, x, bottom, paint);
            }
            // The loop draws five lines, and the bottom line after it makes six. Horizontal lines
            // span the full width and ignore the padding.
            for (int v = 0; v < STATISTIC_NUMBER_OF_HORIZONTAL_LINES - 1; v++) {
                float y = top + v * horizontalLineHeight;
                canvas.drawLine(0, y, width, y, paint);
            }
            canvas.drawLine(0, bottom, width, bottom, paint);

            paint = new Paint();
            paint.setStrokeWidth(valueLineWidth);
            paint.setAntiAlias(true);
            paint.setDither(true);

            Path valueLinePath = new Path();
            Path valueCircularPath = new Path();
            for (int h = 0; h < STATISTIC_NUMBER_OF_VERTICAL_LINES; h++) {
                float x = horizontalPadding + (h + 0.5f) * verticalLineWidth;
                int value = values != null && h < values.length ? values[h] : 0;
                // A value counts steps up from the bottom: with a step of 56 and a top of 10,
                // value 3 gives (5 − 3) × 56 + 10 = 122. Values above 5 are clamped to the top
                // line; negative values are not clamped and land below the bottom line.
                float y = (STATISTIC_NUMBER_OF_HORIZONTAL_LINES - 1 - value) * horizontalLineHeight;
                if (y < 0) {
                    y = 0;
                }
                y += top;
                if (h == 0) {
                    valueLinePath.moveTo(x, y);
                } else {
                    valueLinePath.lineTo(x, y);
                }
                valueCircularPath.addCircle(x, y, valueRadius, Path.Direction.CW);
            }

            // The polyline is stroked first, then the dots are filled over it so the line does not
            // show through them, and finally the dots are outlined in the line color.
            paint.setColor(valueLineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(valueLinePath, paint);
            paint.setColor(valueFillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(valueCircularPath, paint);
            paint.setColor(valueLineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(valueCircularPath, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
            updateColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            StyleManager.getManager().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    public void setValues(int[] values) {
        this.values = values;
        invalidate();
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatisticViewOptions);

            lineColor = typedArray.getColor(0, 0);
            lineWidth = typedArray.getDimensionPixelSize(1, 0);
            horizontalPadding = typedArray.getDimensionPixelSize(2, 0);
            valueLineColor = typedArray.getColor(3, 0);
            valueFillColor = typedArray.getColor(4, 0);
            valueLineWidth = typedArray.getDimensionPixelSize(5, 0);
            valueRadius = typedArray.getDimensionPixelSize(6, 0);

            typedArray.recycle();
        }
    }

    protected void updateColor() {
        // Replaces the value line color read from XML each time the view attaches or StyleManager
        // notifies.
        valueLineColor = StyleManager.getManager().getPrimaryColor();
        invalidate();
    }
}

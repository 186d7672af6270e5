/*
 * View that counts down a duration and draws the time left as a translucent pie wedge in
 * StyleManager's primary color, sized to a width-to-height ratio from layout attributes. start,
 * pause, resume and stop drive a java.util.Timer that ticks every 10 ms on its own thread. Each
 * tick computes the remaining time from the wall clock and posts it through a Handler to the
 * thread that built the view. There the value is stored, the view redrawn, and the listener told
 * of an update or the finish. The paused and running flags decide which control calls take effect.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;

import com.elnotor.utils.RatioViewBaseDimension;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownView extends android.view.View implements Observer {
    /* The debug log tag. */
    protected final String LOG_TAG = getClass().getCanonicalName();
    /* The duration update interval. */
    private static final long COUNTDOWN_INTERVAL = 10;

    /**
     * Both callbacks are called from updateCountdownValue on the Handler's thread, and only while
     * the countdown is running.
     */
    public interface OnCountdownViewListener {
        void onCountdownUpdate(long value);
        void onCountdownFinish();
    }

    /* The OnCountdownViewListener, used for updating the time value. */
    protected OnCountdownViewListener onCountdownViewListener;
    /* The handler used for updating the countdown view on UI thread. */
    protected Handler handler;
    /* The Date when the countdown started. */
    protected Date startDate;
    /* The total countdown duration. */
    protected long duration;
    /* The countdown duration when timer started */
    protected long countdownDuration;

    /* The Timer used for updating the countdown view. */
    protected Timer timer;
    /* The flag used for pause/resume the countdown timer. */
    protected boolean paused;
    /* The flag used to check if countdown timer is running. */
    protected boolean running;
    /* The remaining countdown time. */
    protected long value;

    /* The width to height ratio. */
    protected int ratioX;
    protected int ratioY;
    /* The base dimension of the view. */
    protected RatioViewBaseDimension baseDimension;

    public CountdownView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(!isInEditMode()) {
            int width;
            int height;
            // One side is measured and the other is derived from the ratio and rounded, e.g. ratio
            // 4:3 and width 201 gives round(3*201/4 = 150.75) = 151. The ratio defaults to 1:1.
            if(baseDimension == RatioViewBaseDimension.Width) {
                width = getMeasuredWidth();
                height = Math.round((float) ratioY * width / ratioX);
            } else {
                height = getMeasuredHeight();
                width = Math.round((float) ratioX * height / ratioY);
            }

            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no duration, or once the value reaches 0, nothing is drawn.
        if(duration != 0 && value != 0) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            if(width != 0 && height != 0) {
                Path path = new Path();
                // At full duration the whole oval is drawn directly instead of a 360-degree arc.
                if(value == duration) {
                    path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
                } else if(value > 0) {
                    path.moveTo(width / 2, 0);
                    // The wedge starts at 12 o'clock (-90 degrees) and sweeps clockwise in
                    // proportion to the time left, using long integer division; e.g. value 7500 of
                    // duration 30000 gives 360*7500/30000 = 90 degrees. The line to the center and
                    // the close then complete the wedge.
                    path.addArc(new RectF(0, 0, width, height), -90, 360 * value / duration);
                    path.lineTo(width / 2, height / 2);
                    path.close();
                }

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);

                int primaryColor = StyleManager.getManager().getPrimaryColor();
                paint.setColor(primaryColor);
                // The wedge is drawn at a quarter of the color's alpha, e.g. opaque 255 * 0.25 =
                // 63.75 rounds to 64.
                int dimmedColorAlpha = Math.round(Color.alpha(primaryColor) * 0.25f);
                paint.setAlpha(dimmedColorAlpha);

                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
            updateColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(!isInEditMode()) {
            StyleManager.getManager().deleteObserver(this);
        }
    }

    /* Public Methods */
    public void setOnCountdownViewListener(OnCountdownViewListener onCountdownViewListener) {
        this.onCountdownViewListener = onCountdownViewListener;
    }

    public void setDuration(long duration) {
        // Also resets the remaining value to the full duration and redraws, without starting the
        // timer.
        this.duration = duration;
        setValue(duration);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        // Start ignores calls while running or paused and begins from the full duration, not from
        // the remaining value.
        if(!paused && !running) {
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
            running = true;
            startTimer(duration);
        }
    }

    public synchronized void stop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Both flags are cleared but value is kept, so the view keeps showing the last remaining
        // time.
        running = false;
        paused = false;
    }

    public synchronized void pause() {
        // Only a running countdown can pause; value keeps the last remaining time for resume.
        if(!paused && running) {
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
            running = false;
            paused = true;
        }
    }

    public synchronized void resume() {
        // Resuming starts a fresh timer from the remaining value, so startTimer takes its
        // countdownDuration from value rather than from duration.
        if(paused && value > 0) {
            paused = false;
            running = true;
            startTimer(value);
        }
    }

    public void updateRatio(int ratioX, int ratioY, RatioViewBaseDimension baseDimension) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.baseDimension = baseDimension;
        requestLayout();
    }

    /* Protected Methods */
    protected synchronized void setValue(long value) {
        // Negative remainders are clamped to 0, which both stops drawing and marks the finish.
        this.value = value < 0 ? 0 : value;
        invalidate();
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if(!isInEditMode()) {
            // Indexes 0 and 1 of RatioViewOptions give the ratio, defaulting to 1:1, and index 2
            // gives the base dimension code, defaulting to 0.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);
            ratioX = array.getInteger(0, 1);
            ratioY = array.getInteger(1, 1);
            int baseDimensionValue = array.getInteger(2, 0);
            baseDimension = RatioViewBaseDimension.fromInteger(baseDimensionValue);
            array.recycle();

            paused = false;
            // The Handler binds to the looper of the constructing thread, normally the UI thread,
            // so posted values are handled there.
            handler = new Handler();
        }
    }

    protected void updateColor() {
        // postInvalidate can be called from any thread, so this works whichever thread
        // StyleManager notifies from.
        postInvalidate();
    }

    protected synchronized void startTimer(long duration) {
        // Does nothing while a timer exists; otherwise it records the start time and the duration
        // counted from, and schedules the first tick immediately.
        if(timer == null) {
            startDate = new Date();
            countdownDuration = duration;
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handleTimerTask();
                }
            }, 0, COUNTDOWN_INTERVAL);
        }
    }

    protected synchronized void handleTimerTask() {
        // Runs on the Timer thread; e.g. countdownDuration 5000 with 1234 ms elapsed posts 3766.
        if(!paused && timer != null) {
            // Remaining time is the start duration minus the time elapsed since the timer started.
            Date currentDate = new Date();
            long elapsed = currentDate.getTime() - startDate.getTime();
            final long value = countdownDuration - elapsed;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateCountdownValue(value);
                }
            });
        }
    }

    protected synchronized void updateCountdownValue(final long value) {
        // Reaching 0 cancels the timer, but ticks already posted may still arrive with values at
        // or below 0.
        if(value <= 0 && timer != null) {
            timer.cancel();
            timer = null;
        }

        setValue(value);
        if(running && onCountdownViewListener != null) {
            if(this.value <= 0) {
                // Clearing running first means onCountdownFinish fires once, and later posted
                // ticks only update the value.
                running = false;
                onCountdownViewListener.onCountdownFinish();
            } else {
                onCountdownViewListener.onCountdownUpdate(this.value);
            }
        }
    }
}

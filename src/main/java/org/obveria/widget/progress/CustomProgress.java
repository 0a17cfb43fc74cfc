package org.obveria.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate circular spinner: an arc that turns and grows and shrinks. start() shows it and
 * stop() hides it; both may be called from any thread. A ring that is visible when built (e.g.
 * from XML) is already spinning.
 */
public class CustomProgress extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mRunning;

    public CustomProgress(Context context) {
        this(context, null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF2196F3);
        mRunning = getVisibility() == VISIBLE;
    }

    /**
     * Takes the arc colour from the style's android:color, if it has one.
     */
    public void applyStyle(int styleResId) {
        TypedArray a = getContext().obtainStyledAttributes(styleResId, new int[]{android.R.attr.color});
        mPaint.setColor(a.getColor(0, mPaint.getColor()));
        a.recycle();
    }

    public void start() {
        setRunning(true);
    }

    public void stop() {
        setRunning(false);
    }

    private void setRunning(final boolean running) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRunning(running);
                }
            });
            return;
        }
        if (running == mRunning)
            return;
        mRunning = running;
        setVisibility(running ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mRunning)
            return;
        float inset = mPaint.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        long time = SystemClock.uptimeMillis();
        float sweep = 30f + 250f * (float) (0.5 - 0.5 * Math.cos(time * 2 * Math.PI / 1500));
        canvas.drawArc(mOval, (time * 0.3f) % 360f, sweep, false, mPaint);
        postInvalidateOnAnimation();
    }
}

/*
 * Draws a 270-degree gauge. onSizeChanged fits a square arc box inside the padding and builds the
 * sweep-gradient shader, and onDraw paints the grey track and then the gradient arc up to
 * currentAngle. setMaxValues and setCurrentValues both recompute the target angle from the clamped
 * value and animate currentAngle toward it, redrawing on every frame. Only one animator runs at a
 * time, and each new value starts from whatever angle is showing.
 */
package com.calnotro.facai.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Open arc gauge (270 degrees, gap at the bottom): a grey track, and over it a colored arc whose
 * length is current / max, animated from its previous length when a value changes.
 */
public class ColorArcProgressBar extends View {

    /**
     * Angles start at 3 o'clock and grow clockwise, so 135 is down-left of the center, and a
     * 270-degree sweep ends at 45, down-right, which leaves the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * The last color repeats the first, so the gradient has no hard edge where the sweep wraps
     * around.
     */
    private static final int[] COLORS = {Color.parseColor("#ffc500"), Color.parseColor("#ff8a00"),
            Color.parseColor("#f54748"), Color.parseColor("#ffc500")};

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float strokeWidth;

    private float maxValues = 100f;
    private float curValues = 0f;
    /** Angle currently drawn; follows curValues through the animation. */
    private float currentAngle = 0f;
    private ValueAnimator animator;

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An 8 dp stroke, converted to px once and shared by both paints and by the arc inset.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#dedede"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content the view asks for 150 dp square; resolveSize keeps an exact size and
        // shrinks the request to an at-most limit.
        int defSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                getResources().getDisplayMetrics());
        int w = resolveSize(defSize, widthMeasureSpec);
        int h = resolveSize(defSize, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc is a circle, so it takes the smaller of the padded width and height and is
        // centered along the other direction.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float half = strokeWidth / 2;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The box is inset by half the stroke so the stroke's outer edge stays inside it. For
        // example, with w 300, h 200, no padding and a 24 px stroke, size is 200, left 50 and top
        // 0, so the rect is (62, 12, 238, 188).
        arcRect.set(left + half, top + half, left + size - half, top + size - half);
        // The gradient runs clockwise from the arc's start angle.
        SweepGradient gradient = new SweepGradient(arcRect.centerX(), arcRect.centerY(), COLORS, null);
        Matrix matrix = new Matrix();
        // A sweep gradient starts at 0 degrees; rotating it by 130 puts its first color 5 degrees
        // ahead of the arc start, so the rounded start cap is colored too.
        matrix.setRotate(START_ANGLE - 5, arcRect.centerX(), arcRect.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is empty before the first onSizeChanged, or when the padding leaves no room.
        if (arcRect.isEmpty()) {
            return;
        }
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (currentAngle > 0) {
            canvas.drawArc(arcRect, START_ANGLE, currentAngle, false, progressPaint);
        }
    }

    /**
     * Upper end of the arc. 0 or less shows an empty arc.
     */
    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        // The current value is kept, so a new max rescales the arc around it.
        animateTo(targetAngle());
    }

    /**
     * Value to fill the arc to, clamped to 0..max.
     */
    public void setCurrentValues(float currentValues) {
        this.curValues = currentValues;
        animateTo(targetAngle());
    }

    /**
     * Maps the value into 0..270 degrees. With max 100, a value of 50 gives 135; 150 is clamped to
     * 100 and gives 270; -5 gives 0.
     */
    private float targetAngle() {
        if (maxValues <= 0) {
            return 0;
        }
        float value = Math.max(0, Math.min(curValues, maxValues));
        return SWEEP_ANGLE * value / maxValues;
    }

    private void animateTo(float angle) {
        if (animator != null) {
            // Cancelled so an older animator can no longer write currentAngle.
            animator.cancel();
        }
        // Starts from the angle on screen, so a value set mid-animation carries on from there
        // instead of jumping back.
        animator = ValueAnimator.ofFloat(currentAngle, angle);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With no animator, no value was ever set, and currentAngle already equals the target of
        // 0.
        if (animator != null) {
            animator.cancel();
            // The view is dropped mid-animation (list rows are rebuilt), so it keeps the end state.
            currentAngle = targetAngle();
        }
    }
}

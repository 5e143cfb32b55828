/*
 * setData copies the day entities and works out from the calendar how many empty cells come before
 * the 1st. rows() turns that offset and the day count into the row count used by both onMeasure
 * and onDraw. onMeasure takes the full given width, makes square cells one seventh wide and asks
 * for a 30 dp header plus one cell per row. onDraw draws the weekday header, then a circle and
 * text for each entity according to its state. The states come from the caller; the view never
 * compares days with today's date itself.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sign-in calendar of the current month: a row of weekday names, then one cell per day (entity i
 * is day i + 1) in seven columns, the 1st under its own weekday. A signed day is filled and shows
 * the points it earned, a missed day is grey, today is outlined, future days show only the date.
 */
public class SignView extends View {

    /** Signed in; point is what the day earned. */
    public static final int STATE_SIGNED = 1;
    /** Passed without signing in. */
    public static final int STATE_MISSED = 2;
    /** Still to come. */
    public static final int STATE_FUTURE = 3;
    public static final int STATE_TODAY = 4;

    public static class SignEntity {
        public int state;
        /**
         * Read only for STATE_SIGNED, where it is drawn as "+point".
         */
        public int point;

        public SignEntity(int state, int point) {
            this.state = state;
            this.point = point;
        }
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLUMNS = 7;

    /**
     * Index i is day i + 1; together with offset, its size decides the number of rows.
     */
    private final List<SignEntity> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int red = Color.parseColor("#f54748");
    private final int grey = Color.parseColor("#dedede");
    /**
     * Empty cells before the 1st: 0 when the month starts on Sunday, up to 6 for Saturday.
     */
    private int offset;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * One entity per day of the current month, starting with the 1st.
     */
    public void setData(List<SignEntity> entities) {
        data.clear();
        if (entities != null) {
            data.addAll(entities);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a month starting on Wednesday (4)
        // gives offset 3 and puts the 1st under 三. The month is the one on the clock when setData
        // runs, not one taken from the data.
        offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // A new day count or offset can change the number of rows and so the height, which
        // invalidate alone would not re-measure.
        requestLayout();
        invalidate();
    }

    private int rows() {
        // Ceiling division: offset 3 with 31 days fills 34 cells, and (34 + 6) / 7 = 5 rows. No
        // data gives 0 rows.
        return (offset + data.size() + COLUMNS - 1) / COLUMNS;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are as tall as they are wide: 700 px of width with no padding gives cells of 100,
        // so 5 rows ask for 30 dp plus 500 px.
        float cell = (width - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        int height = (int) (getPaddingTop() + getPaddingBottom() + dp(30) + cell * rows());
        // resolveSize keeps the height within an AT_MOST limit and takes an EXACTLY height as
        // given, which onDraw then has to fit into.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float header = dp(30);
        // A view given less height than it asked for (fixed height in the layout) squeezes its
        // rows; rows too low for two lines show just the date.
        float rowHeight = cell;
        int rows = rows();
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example at density 2 (header 60, dp(36) = 72): with 400 px available and 5 rows of 100,
        // 60 + 500 exceeds 400. The header stays min(60, 400 / 6 ≈ 66.7) = 60, and rowHeight =
        // (400 − 60) / 5 = 68, below 72, so the rows are compact.
        if (rows > 0 && header + cell * rows > available) {
            // Caps the header at an equal share among rows + 1 bands, so it cannot squeeze the
            // rows below its own height.
            header = Math.min(header, available / (rows + 1));
            rowHeight = (available - header) / rows;
        }
        boolean compact = rowHeight < dp(36);
        // At most 60% of the header height, so the weekday names still fit a squeezed header.
        float weekSize = Math.min(sp(13), header * 0.6f);

        textPaint.setTextSize(weekSize);
        textPaint.setColor(Color.parseColor("#999999"));
        // The day loop leaves the paint bold and sized for days, so the weekday settings are
        // restored on every draw.
        textPaint.setFakeBoldText(false);
        for (int i = 0; i < COLUMNS; i++) {
            // Moving the baseline down a third of the text size puts the glyphs roughly on the
            // header's middle.
            canvas.drawText(WEEK[i], left + cell * i + cell / 2, top + header / 2 + weekSize / 3, textPaint);
        }

        // Keeps a 4 dp margin, or 1 dp when compact, inside the smaller side of the cell, with a
        // radius never below 1 px.
        float radius = Math.max(1, Math.min(cell, rowHeight) / 2 - dp(compact ? 1 : 4));
        float daySize = compact ? Math.min(sp(13), rowHeight * 0.55f) : sp(13);
        for (int i = 0; i < data.size(); i++) {
            SignEntity entity = data.get(i);
            // With offset 3, day 5 (i = 4) gets index 7, which is column 0 of the second row.
            int index = offset + i;
            float cx = left + cell * (index % COLUMNS) + cell / 2;
            float cy = top + header + rowHeight * (index / COLUMNS) + rowHeight / 2;
            int dayColor;
            String sub = null;
            switch (entity.state) {
                case STATE_SIGNED:
                    cellPaint.setStyle(Paint.Style.FILL);
                    cellPaint.setColor(red);
                    canvas.drawCircle(cx, cy, radius, cellPaint);
                    dayColor = Color.WHITE;
                    sub = "+" + entity.point;
                    break;
                case STATE_MISSED:
                    cellPaint.setStyle(Paint.Style.FILL);
                    cellPaint.setColor(grey);
                    canvas.drawCircle(cx, cy, radius, cellPaint);
                    dayColor = Color.WHITE;
                    sub = "未签";
                    break;
                case STATE_TODAY:
                    cellPaint.setStyle(Paint.Style.STROKE);
                    cellPaint.setStrokeWidth(dp(1));
                    cellPaint.setColor(red);
                    canvas.drawCircle(cx, cy, radius, cellPaint);
                    dayColor = red;
                    sub = "今天";
                    break;
                default:
                    // Future days and any unknown state draw no circle and no second line.
                    dayColor = Color.parseColor("#333333");
                    break;
            }
            textPaint.setColor(dayColor);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(daySize);
            // Future days and compact rows show only the centred date; otherwise the date sits
            // above the centre and the second line below it.
            if (sub == null || compact) {
                canvas.drawText(String.valueOf(i + 1), cx, cy + daySize / 3, textPaint);
            } else {
                canvas.drawText(String.valueOf(i + 1), cx, cy - dp(2), textPaint);
                textPaint.setFakeBoldText(false);
                textPaint.setTextSize(sp(9));
                canvas.drawText(sub, cx, cy + sp(9) + dp(1), textPaint);
            }
        }
    }
}

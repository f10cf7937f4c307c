// Small replacement for the chart library's pie chart: that library is served by no registry
// this project reaches. It draws what the pie-chart card of the home screen asks for: one slice
// per entry in the data set's colours, each with its value written by the data's formatter, a
// hole with a translucent ring, an entry animation, and a slice moved out when tapped.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A pie (or ring) chart of one PieData. Angles go clockwise from 3 o'clock, as on a Canvas.
 */
public class PieChart extends View {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    private PieData data;
    private boolean usePercentValues;
    private String description = "";
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    // Both radii are percentages of the pie's radius.
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float rotationAngle = 270f;
    // Turning the pie by dragging is not done here: the card turns it off each time it sets the
    // data, so these two only keep what was asked.
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean highlightPerTapEnabled = true;
    private final Set<Integer> highlighted = new HashSet<>();
    // How much of each slice the entry animation has drawn so far, from 0 to 1.
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted.clear();
        invalidate();
    }

    /** Values are drawn as their share of the total, in percent, instead of as they are. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    /** Text drawn in the bottom right corner; an empty text draws nothing. */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /** The app sets no centre text, so with this on the hole still stays empty. */
    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    /** Whether each slice's label is written under its value. */
    public void setDrawSliceText(boolean drawSliceText) {
        this.drawSliceText = drawSliceText;
    }

    /** Where the first slice starts, in degrees. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** Moves out the slices of these x indexes; null or empty moves all back in. */
    public void highlightValues(int[] xIndexes) {
        highlighted.clear();
        if (xIndexes != null) {
            for (int x : xIndexes) {
                highlighted.add(x);
            }
        }
        invalidate();
    }

    /** Grows the slices from nothing to their full size over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float getTotal() {
        float total = 0;
        for (Entry e : data.getDataSet().getEntries()) {
            total += e.getVal();
        }
        return total;
    }

    private float getRadius() {
        float shift = data.getDataSet().getSelectionShift() * density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(width, height) / 2f - shift);
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || getTotal() <= 0) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        float total = getTotal();
        float radius = getRadius();
        float cx = getCenterX();
        float cy = getCenterY();
        float shift = dataSet.getSelectionShift() * density;
        // The gap between slices is a fixed width, so it takes more degrees on a smaller pie.
        float gap = radius > 0 ? (float) Math.toDegrees(dataSet.getSliceSpace() * density / radius) : 0;

        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = entry.getVal() / total * 360f * phase;
            float dx = 0, dy = 0;
            if (highlighted.contains(entry.getXIndex())) {
                double middle = Math.toRadians(start + sweep / 2);
                dx = (float) Math.cos(middle) * shift;
                dy = (float) Math.sin(middle) * shift;
            }
            oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            slicePaint.setColor(dataSet.getColor(i));
            float drawn = entries.size() > 1 ? Math.max(0, sweep - gap) : sweep;
            canvas.drawArc(oval, start + (sweep - drawn) / 2, drawn, true, slicePaint);
            start += sweep;
        }

        slicePaint.setColor(transparentCircleColor);
        slicePaint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
        slicePaint.setColor(holeColor);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);

        drawValues(canvas, entries, total, radius, cx, cy);

        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9 * density);
            canvas.drawText(description, getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    // Each value goes in the middle of its slice, halfway between the ring and the outer edge.
    private void drawValues(Canvas canvas, List<Entry> entries, float total, float radius,
                            float cx, float cy) {
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                data.getValueTextSize(), getResources().getDisplayMetrics()));
        float lineHeight = textPaint.descent() - textPaint.ascent();
        float textRadius = radius * (1 + Math.max(holeRadius, transparentCircleRadius) / 100f) / 2f;
        List<String> labels = data.getXVals();

        float start = rotationAngle;
        for (Entry entry : entries) {
            float sweep = entry.getVal() / total * 360f * phase;
            double middle = Math.toRadians(start + sweep / 2);
            float x = cx + (float) Math.cos(middle) * textRadius;
            float y = cy + (float) Math.sin(middle) * textRadius;
            float value = usePercentValues ? entry.getVal() / total * 100f : entry.getVal();
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            canvas.drawText(text, x, y, textPaint);
            int index = entry.getXIndex();
            if (drawSliceText && labels != null && index >= 0 && index < labels.size()) {
                canvas.drawText(labels.get(index), x, y + lineHeight, textPaint);
            }
            start += sweep;
        }
    }

    /** A tap on a slice moves it out, or back in when it was out; a tap elsewhere moves all in. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || data == null || getTotal() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            boolean wasOut = highlighted.contains(index);
            highlighted.clear();
            if (index >= 0 && !wasOut) {
                highlighted.add(index);
            }
            invalidate();
            performClick();
        }
        return true;
    }

    // The x index of the slice under a point, or -1 when the point is off the slices.
    private int sliceAt(float x, float y) {
        float dx = x - getCenterX();
        float dy = y - getCenterY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float radius = getRadius();
        if (distance > radius || distance < radius * holeRadius / 100f) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float total = getTotal();
        float start = 0;
        for (Entry entry : data.getDataSet().getEntries()) {
            float sweep = entry.getVal() / total * 360f * phase;
            if (angle < start + sweep) {
                return entry.getXIndex();
            }
            start += sweep;
        }
        return -1;
    }
}

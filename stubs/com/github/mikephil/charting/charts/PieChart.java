// Stands in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart): draws its data set's slices plainly as
// a pie (or, with the hole on, a ring around a hole of holeColor), starting at rotationAngle and going clockwise;
// animateY grows the slices in with the given easing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private Description description = new Description();

    /**
     * onDraw never reads drawCenterText, drawEntryLabels or rotationEnabled, and the legend and
     * description are never drawn, though MPAndroidChart draws all of these.
     */
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private boolean touchEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    /** Hole and translucent circle radii, in percent of the pie's radius. */
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    /** How far the slices have grown in (0..1), driven by animateY. */
    private float phaseY = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public int getHoleColor() {
        return holeColor;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch on, this only defers to View, so there is no drag rotation or slice
        // highlighting as in MPAndroidChart.
        return touchEnabled && super.onTouchEvent(event);
    }

    /** Grows the slices in from nothing over durationMillis, eased by easing. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) total += Math.abs(e.getValue());
        if (total <= 0f) return;

        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0f) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float innerRadius = drawHole ? radius * holeRadius / 100f : 0f;

        // With the hole on, each slice is a stroke between the hole and the rim.
        float ringWidth = radius - innerRadius;
        float drawRadius = drawHole ? innerRadius + ringWidth / 2f : radius;
        oval.set(cx - drawRadius, cy - drawRadius, cx + drawRadius, cy + drawRadius);
        paint.setStyle(drawHole ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(ringWidth);
        // sliceSpace is used as pixels of arc length: 2 at a 100 px radius gives about 1.15
        // degrees. MPAndroidChart treats it as dp.
        float gapAngle = (float) Math.toDegrees(set.getSliceSpace() / radius);

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f * phaseY;
            float drawn = Math.max(0f, sweep - gapAngle);
            if (drawn > 0f) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + (sweep - drawn) / 2f, drawn, !drawHole, paint);
            }
            angle += sweep;
        }

        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            float circleRadius = radius * transparentCircleRadius / 100f;
            if (circleRadius > innerRadius) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(100);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circleRadius - innerRadius);
                canvas.drawCircle(cx, cy, (innerRadius + circleRadius) / 2f, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            if (Color.alpha(holeColor) != 0) {
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, innerRadius, paint);
            }
        }

        if (set.isDrawValuesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius / 6f);
            float labelRadius = drawHole ? drawRadius : radius * 0.6f;
            angle = rotationAngle;
            for (PieEntry e : entries) {
                float sweep = Math.abs(e.getValue()) / total * 360f * phaseY;
                double mid = Math.toRadians(angle + sweep / 2f);
                // Writes the raw float through String.valueOf, so 25 shows as "25.0", rather than
                // through a value formatter as the library does.
                canvas.drawText(String.valueOf(e.getValue()), cx + (float) (labelRadius * Math.cos(mid)),
                        cy + (float) (labelRadius * Math.sin(mid)), paint);
                angle += sweep;
            }
        }
    }
}

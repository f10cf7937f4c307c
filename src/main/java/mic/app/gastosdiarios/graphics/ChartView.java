/*
 * Draws a ring-shaped pie chart of the amounts in a list of RowCategory rows. onSizeChanged
 * records the view size. Each onDraw fills the background, sets the drawing bounds in
 * updateScreenMetrics and calls drawChartPie. drawChartPie sweeps one slice per row in proportion
 * to its share of the total, then cuts a hole in the center. The Canvas is kept in a field so
 * drawChartPie can draw on it during onDraw.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import mic.app.gastosdiarios.rows.RowCategory;

public class ChartView extends View {

    private Canvas canvas;

    private int viewLeft, viewTop, viewRight, viewBottom;
    private int left, top, right, bottom, maxHeight;
    private int viewWidth, viewHeight;

    private ArrayList<RowCategory> listRowCategory;
    private ArrayList<Integer> colors;

    private int background, colorLine;
    private int totalElements;

    public ChartView(Context context, int background, ArrayList<RowCategory> listRowCategory, ArrayList<Integer> colors) {
        super(context);
        this.listRowCategory = listRowCategory;
        this.colors = colors;
        // Slice outlines use the background color, so they show as gaps between the slices.
        colorLine = background;
        this.background = background;
        // The row count is fixed here; rows added to the list later are not drawn or counted in
        // the total.
        totalElements = listRowCategory.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        this.canvas = canvas;
        viewLeft = 0;
        viewTop = 0;
        viewRight = viewWidth;
        viewBottom = viewHeight;

        updateScreenMetrics();

        drawChartPie();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void updateScreenMetrics() {
        // The view's own size: getRight and getBottom count from the parent's edge.
        viewRight = getWidth();
        viewBottom = getHeight();

        top = viewTop;
        left = viewLeft;
        right = viewRight;
        bottom = viewBottom;
        maxHeight = bottom - top;
    }

    private void drawChartPie() {
        Paint paintPie = new Paint();
        Paint paintLine = new Paint();
        Paint paintCircle = new Paint();

        int diameter = bottom - top;
        // The hole radius is a quarter of the diameter. For example, a diameter of 200 gives 100 -
        // 50 = 50, so the ring is as thick as the hole's radius.
        int radius = (diameter / 2) - (diameter / 4);
        // Centers the square bounding box horizontally; the chart is as tall as the view.
        int margin = (right - diameter) / 2;

        RectF rectf = new RectF(margin, top, margin + diameter, bottom);

        float total = getTotal();
        float finalGrade;
        float initGrade = 0;
        int c = 0;
        int color;

        paintLine.setStrokeWidth(2);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(colorLine);

        paintCircle.setAntiAlias(true);
        paintCircle.setColor(background);

        for (int i=0; i < totalElements; i++) {

            if (i > 0) {
                // initGrade is the start angle: the running sum of earlier sweeps. With amounts
                // 50, 30 and 20, the sweeps are 180, 108 and 72 degrees, starting at 0, 180 and
                // 288.
                initGrade += getGrade(i-1, total);
            }
            finalGrade = getGrade(i, total);

            // wrap around when there are more categories than colors
            if (c >= colors.size()) {
                c = 0;
            }
            color = colors.get(c);
            c++;

            paintPie.setColor(color);
            canvas.drawArc(rectf, initGrade, finalGrade, true, paintPie);
            // The same slice is drawn a second time as a stroke, which outlines it.
            canvas.drawArc(rectf, initGrade, finalGrade, true, paintLine);
        }

        // create hole in center pie chart
        canvas.drawCircle(rectf.centerX(), rectf.centerY(), radius, paintCircle);
    }

    private int getTotal() {
        int total = 0;
        for (int i=0; i < totalElements; i++) {
            // The compound assignment converts each running sum back to int, dropping fractions.
            total += listRowCategory.get(i).getAmount();
        }
        return total;
    }

    private float getGrade(int index, float total) {
        // Gives the row's share of the full 360 degrees; the amount and the total are both whole
        // numbers here, because getAmount and getTotal drop fractions.
        return (360 * (getAmount(index) / total));
    }

    private int getAmount(int i) {
        Double value = listRowCategory.get(i).getAmount();
        return value.intValue();
    }

}

/*
 * Draws a bar chart of RowFlow rows. For each row, an income bar rises from the vertical middle,
 * an expense bar drops below it, and the row's date is printed under the column. Each onDraw fills
 * the background, refreshes the bounds in updateScreenMetrics and calls drawChartFlow.
 * drawChartFlow scales every bar to the largest income or expense value and draws dashed guide
 * lines, labeled from that maximum down to its negative. The Canvas is held in a field for use
 * during onDraw.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.utils.Function;

public class FlowView extends View {

    private Canvas canvas;

    private int viewLeft, viewTop, viewRight, viewBottom;
    private int left, top, right, bottom, maxHeight;
    private int viewWidth, viewHeight;

    private int textSize =
            getResources().getDimensionPixelSize(R.dimen.text_size_3);
    private int colorLine = Color.GRAY;
    private float textScaleX = 0.7f;

    private Paint paintText = new Paint();
    private ArrayList<RowFlow> listRowFlow;
    private int background;
    private int totalElements;
    private Function func;

    public FlowView(Context context, int textColor, int background, ArrayList<RowFlow> listRowFlow) {
        super(context);
        this.listRowFlow = listRowFlow;
        this.background = background;
        totalElements = listRowFlow.size();
        func = new Function(context);

        paintText.setAntiAlias(true);
        paintText.setColor(textColor);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        // Right alignment makes the x passed to drawText the right edge of the text, both for the
        // axis labels and for the dates under the columns.
        paintText.setTextAlign(Paint.Align.RIGHT);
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

        drawChartFlow();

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

    private void drawChartFlow() {

        // The height is split into seven rows, one per guide line, and each line sits in the
        // middle of its row.
        int space = maxHeight / 7;
        int start = left;
        int y = top + (space / 2);
        double maxIncome = getMaxValue("income");
        double maxExpense = getMaxValue("expense");
        // One scale serves both directions, so an income bar and an expense bar of equal value
        // have equal length.
        double max = maxIncome > maxExpense ? maxIncome : maxExpense;

        String value = func.formatDouble(max);
        int widthText = getTextWidth(value);
        int heightText = getTextHeight();
        // Leaves room on the left for the widest label, which is the formatted maximum, plus 20
        // pixels.
        int xIncome = left + widthText + 20;
        int gap = 20;
        // Sets a column width that fits seven columns and their gaps to the right of the labels.
        // For example, right 720 and xIncome 120 give 600 / 7 - 20 = 65.
        int size = (right - xIncome) / 7 - gap;
        // Columns are placed from the right edge leftward, so the first row in the list becomes
        // the rightmost column.
        int x = right - gap;
        int middle = bottom / 2;
        // A full-length bar spans three rows of space. With a height of 700, space is 100 and
        // middle is 350, so a bar at the maximum reaches y = 50, the line labeled with the
        // maximum.
        int maxWidth = space * 3;
        int widthIncome, widthExpense;

        Paint paintLine = new Paint();
        paintLine.setColor(colorLine);
        paintLine.setPathEffect(new DashPathEffect(new float[]{2f,4f}, 50f));
        paintLine.setStrokeWidth(1f);

        Paint paintBoxIncome = new Paint();
        paintBoxIncome.setAntiAlias(true);
        paintBoxIncome.setColor(getColor(R.color.blue_500));

        Paint paintBoxExpense = new Paint();
        paintBoxExpense.setAntiAlias(true);
        paintBoxExpense.setColor(getColor(R.color.blue_grey_700));

        for (int i=0; i<totalElements; i++) {
            value = "";
            // Labels follow the guide lines from top to bottom: the maximum, two thirds, one third
            // and zero, then the same values negated. Only rows below totalElements get a label
            // and a line, and any row past the seventh gets an empty label.
            switch (i) {
                case 0:
                    value = func.formatDouble(max);
                    break;
                case 1:
                    value = func.formatDouble(max / 3 * 2);
                    break;
                case 2:
                    value = func.formatDouble(max / 3);
                    break;
                case 3:
                    value = func.formatDouble(0);
                    break;
                case 4:
                    value = "-" + func.formatDouble(max / 3);
                    break;
                case 5:
                    value = "-" + func.formatDouble(max / 3 * 2);
                    break;
                case 6:
                    value = "-" + func.formatDouble(max);
                    break;
            }
            // Bar length in pixels is value / max * maxWidth. If max is 0, the result is NaN and
            // the int cast yields 0.
            widthIncome = (int) ((getIncome(i) * maxWidth) / max);
            widthExpense = (int) ((getExpense(i) * maxWidth) / max);

            // Draw boxes
            canvas.drawRect(x - size, middle - widthIncome, x, middle, paintBoxIncome);
            canvas.drawRect(x - size, middle, x, middle + widthExpense, paintBoxExpense);
            canvas.drawText(getDate(i), x, bottom, paintText);

            // Draw values
            canvas.drawText(value, xIncome-15, heightText / 2 + y, paintText);
            canvas.drawLine(xIncome, y, right, y, paintLine);

            x = x - size - gap;
            y += space;
        }
    }

    private double getIncome(int index) {
        return listRowFlow.get(index).getIncome();
    }

    private double getExpense(int index) {
        return listRowFlow.get(index).getExpense();
    }

    private String getDate(int index) {
        return listRowFlow.get(index).getDate();
    }

    private int getColor(int color) {
        return getContext().getResources().getColor(color);
    }

    /**
     * Collects both columns, then returns the maximum of the requested one; any type other than
     * "income" selects expense. Collections.max throws NoSuchElementException when the list is
     * empty.
     */
    private double getMaxValue(String type) {
        ArrayList<Double> listIncome = new ArrayList<>();
        ArrayList<Double> listExpense = new ArrayList<>();
        double value;

        for (RowFlow rowFlow : listRowFlow) {
            listIncome.add(rowFlow.getIncome());
            listExpense.add(rowFlow.getExpense());
        }

        if (type.equals("income")) {
            value = Collections.max(listIncome);
        } else {
            value = Collections.max(listExpense);
        }
        return value;
    }

    private int getTextHeight() {
        String text = "0";
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();
        // Returns the height of a "0" in the current text paint, plus 3 pixels of padding.
        return height + 3;
    }

    private int getTextWidth(String text) {
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private int pxToDp(int px) {
        // Uses the system display density; the int cast truncates the result.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}

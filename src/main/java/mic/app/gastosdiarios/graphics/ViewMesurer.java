/*
 * Draws a horizontal gauge for a balance in one of three modes. In progress mode, the bar fills
 * from the left edge by the balance's percentage of maximumPositive, and that percentage is
 * printed on it. In positive and negative modes, zero is at the center, and the bar fills
 * rightward toward maximumPositive or leftward toward maximumNegative, with the balance and the
 * limit printed beside it. Callers set the values and the mode through setMesurer. onSizeChanged
 * stores the size, and onDraw does all drawing through helpers that write to the canvas field.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ViewMesurer extends View {

    /**
     * These are the values accepted for typeMesurer by the four-argument setMesurer.
     */
    private static final int TYPE_NEGATIVE = 0;
    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_PROGRESS = 2;

    private Canvas canvas;

    private int viewWidth;
    private int viewHeight;

    private Paint paint = new Paint();
    private Paint paintBox = new Paint();
    private Paint paintBackground = new Paint();
    private Paint paintText = new Paint();

    private int colorLine = Color.DKGRAY;
    private int colorText = Color.BLACK;
    private int colorTriangle = Color.DKGRAY;

    private int typeMesurer;
    private double maximumPositive;
    private double maximumNegative;
    private double currentBalance;

    private int textSize =
            getResources().getDimensionPixelSize(R.dimen.text_size_2);

    /**
     * Pixel size and offset of the marker triangle; progress mode replaces both with values
     * derived from its text height.
     */
    private int triangleSize = 10;
    private int triangleMargin = 9;
    private int background;
    private float textScaleX = 0.8f;

    private Function func;

    public ViewMesurer(Context context, AttributeSet attrs) {
        super(context, attrs);
        func = new Function(context);
        Theme appTheme = new Theme(context, this);
        background = appTheme.getCardviewBackgroundColor();
        paintBox.setColor(appTheme.getAccentColor());
        colorText = getResources().getColor(R.color.grey_900);
        // Positive mode stays in effect until a setMesurer call changes it.
        typeMesurer = TYPE_POSITIVE;
        paint.setAntiAlias(true);
    }

    public void setMesurer(double currentBalance, double maximumPositive) {
        this.maximumPositive = maximumPositive;
        this.currentBalance = currentBalance;
        // The two-argument form always selects progress mode and leaves maximumNegative unchanged.
        typeMesurer = TYPE_PROGRESS;
    }

    public void setMesurer(double currentBalance, double maximumNegative,
                           double maximumPositive, int typeMesurer) {
        this.maximumNegative = maximumNegative;
        this.maximumPositive = maximumPositive;
        this.currentBalance = currentBalance;
        this.typeMesurer = typeMesurer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        paintText.setAntiAlias(true);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        this.canvas = canvas;

        int left = 0;
        int top = 0;
        int right = viewWidth;
        int bottom = viewHeight;
        // Measured after the text size is set, because getTextHeight reads the size from
        // paintText.
        int textHeight = getTextHeight();
        int marginLeft = 5;
        int marginRight = 5;
        // The top and bottom margins each leave one text line: the top one for the balance, the
        // bottom one for the limit and the zero label.
        int marginTop = textHeight + 5;
        int marginBottom = textHeight + 5;

        if (typeMesurer == TYPE_PROGRESS) {
            // These writes change fields, so textSize, triangleSize and triangleMargin keep their
            // progress values on later draws.
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            paintText.setTextSize(textSize);
            textHeight = getTextHeight();
            marginLeft = 0;
            marginRight = 0;
            marginTop = 0;
            // Progress mode draws no labels outside the bar, so the bar takes up the whole view.
            marginBottom = 0;
            triangleSize = textHeight / 2;
            triangleMargin = triangleSize - 1;
        }

        int leftPlus = left + marginLeft;
        int topPlus = top + marginTop;
        int rightPlus = right - marginRight;
        int bottomPlus = bottom - marginBottom;
        int width = rightPlus - leftPlus;
        int height = bottomPlus - topPlus;
        int halfWidth = width / 2;
        int drawX = 0;

        paintBackground.setColor(background);
        canvas.drawRect(leftPlus, topPlus, rightPlus, bottomPlus, paintBackground);

        if (typeMesurer == TYPE_PROGRESS) {
            double percentage = (currentBalance / maximumPositive) * 100;
            // The cast applies to width * percentage before the integer division. For example,
            // width 300 at 25 % gives 7500 / 100 = 75 pixels. A balance above the maximum is
            // clamped to the right edge, but the printed percentage is not clamped.
            drawX = leftPlus + (int) (width * percentage) / 100;
            if (drawX > rightPlus) {
                drawX = rightPlus;
            }
            // Cyan replaces the accent color set in the constructor, and it stays on paintBox
            // afterwards.
            paintBox.setColor(Color.CYAN);
            canvas.drawRect(leftPlus, topPlus, drawX, bottomPlus, paintBox);

            int yText = (height / 2) + (textHeight / 2);
            drawText(func.roundDouble(percentage) + " %",
                    marginLeft + halfWidth, yText, colorText, Paint.Align.CENTER);

            drawRectangle(leftPlus, topPlus, rightPlus, bottomPlus, colorLine, 6);
            drawTriangle(drawX, topPlus + triangleMargin, triangleSize, colorTriangle);
        } else {
            double percents;
            if (typeMesurer == TYPE_NEGATIVE) {
                percents = (currentBalance / maximumNegative) * 100;
                // Fills leftward from the center. With halfWidth 100, the center at 105, a balance
                // of -50 and a limit of -200, percents is 25 and drawX is 105 - 25 = 80. Any
                // position past the left edge is clamped.
                drawX = rightPlus - halfWidth - (int) (halfWidth * percents) / 100;
                if (drawX < leftPlus) {
                    drawX = leftPlus;
                }
                paintBox.setShader(gradient(Color.RED, Color.YELLOW));
                canvas.drawRect(drawX, topPlus, rightPlus - halfWidth, bottomPlus, paintBox);
                // The balance is printed above the bar, inside the top margin, starting where the
                // fill ends.
                drawText(func.formatDouble(currentBalance), drawX, topPlus - 6,
                        colorText, Paint.Align.LEFT);
                drawText(func.formatDouble(maximumNegative), leftPlus, bottomPlus + textHeight,
                        colorText, Paint.Align.LEFT);
            } else if (typeMesurer == TYPE_POSITIVE) {
                percents = (currentBalance / maximumPositive) * 100;
                // Mirrors the negative case: fills rightward from the center and clamps at the
                // right edge.
                drawX = leftPlus + halfWidth + (int) (halfWidth * percents) / 100;
                if (drawX > rightPlus) {
                    drawX = rightPlus;
                }
                paintBox.setShader(gradient(Color.rgb(186, 216, 88),
                            Color.rgb(153, 199, 0)));
                canvas.drawRect(leftPlus + halfWidth, topPlus, drawX, bottomPlus, paintBox);
                // Right alignment makes the balance text end where the fill ends.
                drawText(func.formatDouble(currentBalance), drawX, topPlus - 6,
                        colorText, Paint.Align.RIGHT);
                drawText(func.formatDouble(maximumPositive), rightPlus, bottomPlus + textHeight,
                        colorText, Paint.Align.RIGHT);
            }

            drawRectangle(leftPlus, topPlus, rightPlus, bottomPlus, colorLine, 3);
            // Draws the center line marking zero; marginLeft + halfWidth equals the center because
            // left is 0.
            drawLine(marginLeft + halfWidth, topPlus, marginLeft + halfWidth, bottom - marginBottom, colorLine, 2);
            drawTriangle(drawX, topPlus + triangleMargin, triangleSize, colorTriangle);
            drawText("0", marginLeft + halfWidth, bottomPlus + textHeight,
                    colorText, Paint.Align.CENTER);
        }

    }

    private LinearGradient gradient(int color1, int color2) {
        // The gradient spans the whole view width from left to right, so the colors that show
        // depend on where the fill lies.
        return new LinearGradient(0, 0, getWidth(), 0, color1, color2,
                Shader.TileMode.MIRROR);
    }

    /**
     * Draws the outline as four separate lines on the shared paint, which keeps the last stroke
     * width and color.
     */
    private void drawRectangle(float left, float top, float right, float bottom, int color, int width) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
    }

    private void drawLine(float startX, float startY, float stopX, float stopY, int color, int width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void drawTriangle(float fx, float fy, float triangleSize, int color) {
        final Paint paintTriangle = new Paint();
        final Path pathTriangle = new Path();
        paintTriangle.setAntiAlias(true);
        paintTriangle.setStrokeWidth(0);
        paintTriangle.setColor(color);
        pathTriangle.moveTo(fx, fy);
        // The tip is at (fx, fy) and the base is triangleSize above it, so the triangle points
        // down onto the bar.
        pathTriangle.lineTo(fx - (triangleSize / 2), fy - triangleSize);
        pathTriangle.lineTo(fx + (triangleSize / 2), fy - triangleSize);
        canvas.drawPath(pathTriangle, paintTriangle);
    }

    private void drawText(String text, int x, int y, int color, Paint.Align align) {
        paintText.setTextAlign(align);
        paintText.setColor(color);
        canvas.drawText(text, x, y, paintText);
    }

    private int getTextHeight() {
        String text = "0";
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();
        // Returns the height of a "0" at the paint's current size, plus 3 pixels of padding.
        return height + 3;
    }

}

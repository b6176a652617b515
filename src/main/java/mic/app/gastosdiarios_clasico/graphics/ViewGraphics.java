/*
 * Draws a pie chart from three lists that are read together by index: amounts size the slices,
 * while categories and labels caption them. onDraw paints the title first, then draws the slices
 * clockwise from the top inside a canvas that is moved by the drag offset and scaled about the
 * view centre. onTouchEvent hands every event to the ScaleGestureDetector, whose listener sets
 * scale, and turns one-finger moves into offsetX and offsetY. Each of these changes calls
 * invalidate to redraw.
 */
package mic.app.gastosdiarios_clasico.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Pie chart of the report by category (FragmentReportByCategory's static lists) under the
 * report_title_graph title, each slice labelled with its category, amount and share. Pinch zooms,
 * one finger drags.
 */
public class ViewGraphics extends View {

    /**
     * Slice colours are taken by index modulo the array length, so the eleventh slice reuses the
     * first colour.
     */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA,
            0xFFFB8C00, 0xFF00ACC1, 0xFF6D4C41, 0xFFD81B60, 0xFF546E7A};
    private final List<Double> amounts = FragmentReportByCategory.getListAmounts();
    private final List<String> categories = FragmentReportByCategory.getListCategories();
    private final List<String> labels = FragmentReportByCategory.getListLabels();
    private final String title;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final ScaleGestureDetector scaleDetector;
    /**
     * scale is the zoom, kept between 0.5 and 5; offsetX and offsetY are the summed drag in screen
     * pixels; lastX and lastY are the dragging finger's previous position.
     */
    private float scale = 1f, offsetX, offsetY, lastX, lastY;

    public ViewGraphics(Context context) {
        super(context);
        title = new Functions(context).getSharedPreferences().getString("report_title_graph", "");
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the zoom by this step and clamps it, e.g. scale 4 times factor 1.5
                // gives 6, which is kept as 5.
                scale = Math.max(0.5f, Math.min(5f, scale * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * density);
        // The title is drawn before the translate and scale, so it stays fixed while the chart
        // zooms and moves.
        canvas.drawText(title, getWidth() / 2f, 32 * density, paint);

        double total = 0;
        for (double amount : amounts) total += amount;
        // A total of zero or less shows only the title, which also avoids dividing by zero below.
        if (total <= 0) return;

        canvas.save();
        canvas.translate(offsetX, offsetY);
        // The scale about the centre acts first and the offset after it, so a drag moves the chart
        // by the finger's distance in screen pixels whatever the zoom.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setTextSize(11 * density);
        // Labels start at 1.12 × the radius and run outwards, so the radius keeps room for the
        // widest of them on either side.
        float widest = 0;
        for (int i = 0; i < amounts.size(); i++) {
            widest = Math.max(widest, Math.max(paint.measureText(categories.get(i)), paint.measureText(share(i, total))));
        }
        // The radius is the smaller of 28% of the shorter side and the room left for labels, but
        // at least 8 dp; e.g. 1080 x 1600 px, density 3 and a 300 px widest label give min(302.4,
        // (540 - 300 - 12) / 1.12 = 203.6) = 203.6 px.
        float radius = Math.max(8 * density, Math.min(Math.min(getWidth(), getHeight()) * 0.28f,
                (getWidth() / 2f - widest - 4 * density) / 1.12f));
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90f;
        for (int i = 0; i < amounts.size(); i++) {
            // A slice's angle is its share of 360 degrees, e.g. 70 of a 270 total sweeps 93.3
            // degrees.
            float sweep = (float) (amounts.get(i) / total * 360);
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float x = cx + (float) Math.cos(middle) * radius * 1.12f;
            float y = cy + (float) Math.sin(middle) * radius * 1.12f;
            paint.setColor(Color.BLACK);
            paint.setTextAlign(x < cx ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(categories.get(i), x, y, paint);
            canvas.drawText(share(i, total), x, y + 13 * density, paint);
            start += sweep;
        }
        canvas.restore();
    }

    /** The slice's amount and its share of the total, e.g. "70.00 (25.9%)". */
    private String share(int i, double total) {
        return labels.get(i) + String.format(" (%.1f%%)", amounts.get(i) / total * 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When one of two fingers lifts, the drag continues from the other so the next move
            // does not jump: if index 0 lifts the drag follows index 1, and otherwise it follows
            // index 0.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
        }
        return true;
    }
}

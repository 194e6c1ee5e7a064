/*
 * Records finger strokes into an off-screen bitmap. Touches build a path, lifting the finger
 * paints that path into the bitmap and clears it, and each draw shows the bitmap plus the stroke
 * still in progress. Readers take the bitmap field directly, so it holds only finished strokes.
 */
package br.com.dr.assistenciatecnica.framework.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pad where the client signs with a finger. What is drawn stays in the public bitmap.
 */
public class SignatureView extends View {

    public Bitmap bitmap;
    private Canvas canvas;
    private final Path path = new Path();
    private final Paint paint = new Paint();

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is recreated on every size change, which drops earlier strokes. The 1-pixel
        // floor keeps createBitmap from failing when the view is laid out with zero width or
        // height.
        bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawBitmap(bitmap, 0, 0, null);
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // Returning true for DOWN is what makes Android deliver the MOVE and UP events that
            // follow.
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The stroke is committed to the bitmap before the path is reset, so it survives
                // in bitmap.
                canvas.drawPath(path, paint);
                path.reset();
                break;
            // Other actions, such as a cancel, are not consumed and trigger no redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }
}

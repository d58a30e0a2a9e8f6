// Stand-in for the outside library's com.wang.avi.AVLoadingIndicatorView: a loading indicator, a spinning arc while visible.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Always draws one gray arc that turns once a second; unlike the library, it reads no indicator
 * style or color attributes.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) * 0.8f, x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setStrokeWidth(size / 10);
        canvas.drawArc(x - size / 2, y - size / 2, x + size / 2, y + size / 2, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, paint);
        postInvalidateOnAnimation();
    }
}

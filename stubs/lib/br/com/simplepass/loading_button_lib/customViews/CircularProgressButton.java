// Stand-in for the outside library's br.com.simplepass.loading_button_lib.customViews.CircularProgressButton: a button that,
// while its work runs, hides its text, is disabled and draws a spinning arc.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float initialCornerRadius, finalCornerRadius;
    private boolean animating;
    private CharSequence text;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getInitialCornerRadius() {
        return initialCornerRadius;
    }

    /** Corner radius of the resting button. */
    public void setInitialCornerRadius(float radius) {
        initialCornerRadius = radius;
        if (!animating) cornerRadius(radius);
    }

    public float getFinalCornerRadius() {
        return finalCornerRadius;
    }

    /** Corner radius while the progress shows. */
    public void setFinalCornerRadius(float radius) {
        finalCornerRadius = radius;
        if (animating) cornerRadius(radius);
    }

    /** Shows the progress: the text goes, the button is disabled and the spinner turns. */
    public void startAnimation() {
        if (animating) return;
        animating = true;
        text = getText();
        setText("");
        setEnabled(false);
        // Only the corners change in this stub. The library's button also shrinks its width into a
        // circle around the spinner, and revertAnimation widens it back.
        cornerRadius(finalCornerRadius);
        invalidate();
    }

    /** Back to the resting button with its text, enabled. */
    public void revertAnimation() {
        if (!animating) return;
        animating = false;
        setText(text);
        setEnabled(true);
        cornerRadius(initialCornerRadius);
        invalidate();
    }

    /** Stops the spinner for good (the screen is going away). */
    public void dispose() {
        animating = false;
    }

    private void cornerRadius(float radius) {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) ((GradientDrawable) background.mutate()).setCornerRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animating) return;
        float size = Math.min(getWidth(), getHeight()) * 0.6f, x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 10);
        paint.setColor(getCurrentTextColor());
        canvas.drawArc(x - size / 2, y - size / 2, x + size / 2, y + size / 2, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, paint);
        postInvalidateOnAnimation();
    }
}

package org.obveria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Round button with a word. hide() and show() shrink it away and grow it back over the given time
 * (0 = at once) and leave its visibility alone, so a GONE button stays gone.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(a.getColor(0, 0xFFFF4081));
            a.recycle();
            setBackground(circle);
        }
    }

    public void hide(long ms) {
        scale(0f, ms);
    }

    public void show(long ms) {
        scale(1f, ms);
    }

    private void scale(float scale, long ms) {
        animate().cancel();
        if (ms <= 0) {
            setScaleX(scale);
            setScaleY(scale);
        } else {
            animate().scaleX(scale).scaleY(scale).setDuration(ms);
        }
    }
}

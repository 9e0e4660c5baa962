package com.dorsavik.android.allfinder.camerasrc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned back by the orientation given, so the icon stays
 * upright as the device turns.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private int mOrientation;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        mOrientation = (orientation % 360 + 360) % 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}

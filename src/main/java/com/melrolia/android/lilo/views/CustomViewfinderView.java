/*
 * Barcode-scanner viewfinder whose onDraw replaces the base drawing without calling it. It paints
 * a mask around the camera's framing rectangle and, when a result bitmap is set, draws it over the
 * frame. Fields such as paint, maskColor and cameraPreview come from the base ViewfinderView.
 */
package com.melrolia.android.lilo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

import org.androidannotations.annotations.EView;

@EView
public class CustomViewfinderView extends ViewfinderView {

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {

        // Nothing is drawn until the camera preview has computed both rectangles.
        if (cameraPreview == null || cameraPreview.getPreviewFramingRect() == null || cameraPreview.getFramingRect() == null) {
            return;
        }

        Rect frame = cameraPreview.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // draw the mask around the framing rectangle
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the areas above, left of, right of and below the frame. The +1 leaves
        // the frame's right column and bottom row clear: for frame.right 300, the right band
        // starts at x 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);

        }

    }
}

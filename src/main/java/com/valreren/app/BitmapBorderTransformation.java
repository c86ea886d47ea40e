/*
 * Picasso passes the loaded bitmap to transform(), which paints it through a clamped shader into a
 * new bitmap of the same size, clipped to a rounded rect. It then strokes the border along that
 * same rect and recycles the source. key() folds all three settings into the cache key, so results
 * with different borders are cached apart.
 */
package com.valreren.app;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: rounds the image's corners and draws a thin border along them.
 */
public class BitmapBorderTransformation implements Transformation {
    private final int borderWidth;
    private final int cornerRadius;
    private final int borderColor;

    public BitmapBorderTransformation(int borderWidth, int cornerRadius, int borderColor) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Pixels outside the rounded rect are never drawn, so the corners of the new bitmap stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The border is stroked on the rect's edge, so it is inset by half its width to stay inside.
        float inset = borderWidth / 2f;
        // For example, a width of 4 on a 100x100 image gives the rect (2,2,98,98), and the stroke
        // then covers 0..4 and 96..100.
        RectF rect = new RectF(inset, inset, source.getWidth() - inset, source.getHeight() - inset);

        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the source at the canvas origin, so pixels line up one to one and the
        // inset only trims a half-border margin off the image's edge.
        image.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, image);

        // A stroke width of 0 would draw a one-pixel hairline in Paint, so width 0 must skip the
        // stroke to mean "no border".
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, border);
        }
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // For example, width 4, radius 12 and white give "border(4,12,-1)".
        return "border(" + borderWidth + "," + cornerRadius + "," + borderColor + ")";
    }
}

/*
 * Bitmap helpers that share no state: tinting a bitmap through a colour filter, turning any
 * Drawable into a bitmap, and a Picasso transformation that crops the image to a circle.
 */
package org.valrivik.platform.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Transformation;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A new bitmap where every visible pixel takes the colour and keeps its alpha; the source is
     * left as it is.
     */
    public static Bitmap tintImage(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps each source pixel's alpha and swaps its colour; ARGB_8888 is needed so the
        // result has an alpha channel.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap rather than a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; the minimum of 1 keeps createBitmap from
        // failing and gives a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the drawable's bounds, so they must be set to the bitmap's size first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A Picasso transformation that crops the image to a circle of the given diameter in pixels;
     * 0 (or less) leaves the image as it is.
     */
    public static Transformation createCircleTransformation(int size) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (size <= 0) {
                    // The source comes back as is and is not recycled, because Picasso keeps using
                    // it.
                    return source;
                }
                int side = Math.min(source.getWidth(), source.getHeight());
                Matrix matrix = new Matrix();
                float scale = (float) size / side;
                matrix.setScale(scale, scale);
                // The translation is applied before the scale, so the centred square starts at the
                // origin. For 200x100 and size 50: side is 100, the shift is -50, 0, and the scale
                // is 0.5.
                matrix.preTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(matrix);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(shader);
                Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
                // Picasso requires a transformation that returns a new bitmap to recycle the
                // source.
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key, so each diameter is cached on its own.
                return "circle-" + size;
            }
        };
    }
}

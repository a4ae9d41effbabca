/*
 * Gives a Bitmap for any drawable resource by returning a bitmap drawable's own bitmap. Otherwise
 * it draws the drawable onto a new ARGB_8888 bitmap of the drawable's intrinsic pixel size.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Turns a drawable resource, vector drawables included, into a Bitmap.
 */
public class BitmapHandler {

    /**
     * Returns the drawable drawn at its intrinsic size, or null when the resource cannot be
     * loaded. A drawable without an intrinsic size (a plain colour, say) gives a 1x1 bitmap.
     */
    public Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable;
        try {
            drawable = AppCompatResources.getDrawable(context, drawableId);
        } catch (RuntimeException e) {
            return null;
        }
        if (drawable == null)
            return null;

        // This returns the drawable's own bitmap and not a copy, so drawing on it changes what the
        // drawable shows.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        // Intrinsic sizes are in pixels and are -1 for drawables without one, which is why the
        // floor of 1 gives 1x1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}

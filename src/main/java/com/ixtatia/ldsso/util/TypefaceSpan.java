package com.ixtatia.ldsso.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

/**
 * A simple text span element to use in order to load an overwriting font inside some text.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    private Typeface typeface;

    /**
     * Load the {@link Typeface} from the assets' fonts folder, or take it from the cache.
     *
     * @param context the application's context.
     * @param typefaceName the font typeface name
     */
    public TypefaceSpan(Context context, String typefaceName) {
        // The cache is static, holds up to 12 typefaces and is keyed by file name. Repeated spans
        // for one font therefore skip reloading it from the assets.
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            // Loaded from assets/fonts/<typefaceName>. createFromAsset throws if that file does
            // not exist.
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("fonts/%s", typefaceName));

            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);

        // Measuring and drawing must apply the same typeface and flag, or measured widths would
        // not match the drawn text.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}

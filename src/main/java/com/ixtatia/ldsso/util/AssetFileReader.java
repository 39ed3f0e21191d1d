/*
 * Reads a whole asset from the app's AssetManager into memory in 8 KB chunks and decodes it once
 * at the end, with the encoding given at construction.
 */
package com.ixtatia.ldsso.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an asset of the app into a String in the given encoding.
 */
public class AssetFileReader {

    private Context context;
    private String encoding;

    public AssetFileReader(Context context, String encoding) {
        this.context = context;
        this.encoding = encoding;
    }

    /**
     * A missing asset or an unknown encoding surfaces as an IOException; the stream is closed
     * either way.
     */
    public String read(String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(encoding);
        }
    }
}

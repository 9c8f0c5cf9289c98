/*
 * Loads a whole asset file as one UTF-8 string for callers to parse as JSON. Line breaks are
 * dropped as lines are joined, which leaves JSON meaning unchanged because whitespace between
 * tokens is insignificant.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file of the assets as text.
 */
public class GetJsonDataUtil {
    private static final String TAG = "GetJsonDataUtil";

    /**
     * @return the content of assets/fileName, or "" when it cannot be read
     */
    public String getJson(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                // Closing in the inner finally releases the asset stream even when readLine
                // throws.
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "getJson: " + fileName, e);
        }
        // When opening fails the result is ""; when reading fails partway, the text read so far is
        // returned.
        return builder.toString();
    }
}

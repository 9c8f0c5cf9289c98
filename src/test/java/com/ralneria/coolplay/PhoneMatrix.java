package com.ralneria.coolplay;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * Robolectric's legacy Matrix, save that set(m) with the matrix itself keeps its values as on the phone (the
 * legacy shadow resets first, then copies the emptied matrix). The crop screen sets its matrix from itself
 * after each move.
 */
@Implements(Matrix.class)
public class PhoneMatrix extends ShadowLegacyMatrix {
    @RealObject
    private Matrix real;

    @Override
    @Implementation
    protected void set(Matrix src) {
        if (src != real) {
            super.set(src);
        }
    }
}

/*
 * Maps a double onto one of 64 precomputed Paints that run from dark blue through cyan, green,
 * yellow and orange to dark red. The static block fills the shared table once, when the class
 * loads. Each instance keeps its own min/max range. Callers set that range with setMaxAndMin
 * before calling getPaint, which shifts the value by the minimum and scales the result to a table
 * index.
 */
package com.design.senior.wifly;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class ColorMap {
    /**
     * Shared by every instance and never changed after the static block; index 0 is the darkest
     * blue and 63 the darkest red.
     */
    private static final Paint[] mPaints = new Paint[64];

    // initialize Paints
    static {
        // Blue Paints
        mPaints[ 0] = buildPaint(  0,  0,144);
        mPaints[ 1] = buildPaint(  0,  0,160);
        mPaints[ 2] = buildPaint(  0,  0,176);
        mPaints[ 3] = buildPaint(  0,  0,192);
        mPaints[ 4] = buildPaint(  0,  0,208);
        mPaints[ 5] = buildPaint(  0,  0,224);
        mPaints[ 6] = buildPaint(  0,  0,240);
        mPaints[ 7] = buildPaint(  0,  0,255);
        // Blue Cyan
        mPaints[ 8] = buildPaint(  0, 16,255);
        // From here on, neighbouring entries change one or two channels by 16 per step, so the
        // gradient stays smooth across segment boundaries.
        mPaints[ 9] = buildPaint(  0, 32,255);
        mPaints[10] = buildPaint(  0, 48,255);
        mPaints[11] = buildPaint(  0, 64,255);
        mPaints[12] = buildPaint(  0, 80,255);
        mPaints[13] = buildPaint(  0, 96,255);
        mPaints[14] = buildPaint(  0,112,255);
        mPaints[15] = buildPaint(  0,128,255);
        mPaints[16] = buildPaint(  0,144,255);
        mPaints[17] = buildPaint(  0,160,255);
        mPaints[18] = buildPaint(  0,176,255);
        mPaints[19] = buildPaint(  0,192,255);
        mPaints[20] = buildPaint(  0,208,255);
        mPaints[21] = buildPaint(  0,224,255);
        mPaints[22] = buildPaint(  0,240,255);
        mPaints[23] = buildPaint(  0,255,255);
        // Cyan Green
        mPaints[24] = buildPaint( 16,255,240);
        mPaints[25] = buildPaint( 32,255,224);
        mPaints[26] = buildPaint( 48,255,208);
        mPaints[27] = buildPaint( 64,255,192);
        mPaints[28] = buildPaint( 80,255,176);
        mPaints[29] = buildPaint( 96,255,160);
        mPaints[30] = buildPaint(112,255,144);
        mPaints[31] = buildPaint(128,255,128);
        mPaints[32] = buildPaint(144,255,112);
        mPaints[33] = buildPaint(160,255, 96);
        mPaints[34] = buildPaint(176,255, 80);
        mPaints[35] = buildPaint(192,255, 64);
        mPaints[36] = buildPaint(208,255, 48);
        mPaints[37] = buildPaint(224,255, 32);
        mPaints[38] = buildPaint(240,255, 16);
        mPaints[39] = buildPaint(255,255,  0);
        // Yellow
        mPaints[40] = buildPaint(255,240,0);
        mPaints[41] = buildPaint(255,224,0);
        mPaints[42] = buildPaint(255,208,0);
        mPaints[43] = buildPaint(255,192,0);
        mPaints[44] = buildPaint(255,176,0);
        mPaints[45] = buildPaint(255,160,0);
        mPaints[46] = buildPaint(255,144,0);
        mPaints[47] = buildPaint(255,128,0);
        // Yellow Red
        mPaints[48] = buildPaint(255, 112,  0);
        mPaints[49] = buildPaint(255,  96,  0);
        mPaints[50] = buildPaint(255,  80,  0);
        mPaints[51] = buildPaint(255,  64,  0);
        mPaints[52] = buildPaint(255,  48,  0);
        mPaints[53] = buildPaint(255,  32,  0);
        mPaints[54] = buildPaint(255,  16,  0);
        mPaints[55] = buildPaint(255,  0,   0);
        // Red
        mPaints[56] = buildPaint(240,0,0);
        mPaints[57] = buildPaint(224,0,0);
        mPaints[58] = buildPaint(208,0,0);
        mPaints[59] = buildPaint(192,0,0);
        mPaints[60] = buildPaint(176,0,0);
        mPaints[61] = buildPaint(160,0,0);
        mPaints[62] = buildPaint( 144,0,0);
        mPaints[63] = buildPaint( 128,0,0);
    }

    private double mMaxValue = 1;
    private double mMinValue = -1;
    /**
     * Added to each value so that the minimum lands on index 0; it equals -min only once
     * setMaxAndMin has run.
     */
    private double adjuster = 0;

    public void setMaxAndMin(double min, double max){
        mMaxValue = max;
        mMinValue = min;
        Log.v("Max solution", String.valueOf(mMaxValue));
        Log.v("Min solution", String.valueOf(mMinValue));
        // Shifting by -min moves the range [min, max] to [0, max - min], which getPaint then
        // scales onto 0..63.
        adjuster = -mMinValue;
    }

    public Paint getPaint(double value){
        double range = mMaxValue - mMinValue;
        // Worked example with min -10 and max 10: the range is 20, adjuster is 10, value 0 gives
        // round(3.15 * 10) = 32, and value 10 gives 63.
        int index =  (int) Math.round((63.0 / range) * (value + adjuster));
        // A value above max gives an index past the table end; this branch only logs the value
        // that caused it.
        if(index > 63){
            Log.v("Paint Index Too big", String.valueOf(value));
        }
        return mPaints[index];
    }

    /**
     * Creates a paint from the given RGB value.
     * @param R - The Red value
     * @param G - The Green value
     * @param B - The Blue value
     * @return The created paint with the given RGB value.
     */
    private static Paint buildPaint(int R, int G, int B){
        // Only the color is set; stroke, style and other settings keep the Paint defaults.
        // Color.rgb makes the color fully opaque.
        Paint p = new Paint();
        p.setColor(Color.rgb(R,G,B));
        return p;
    }
}

// Plain stand-in for the outside library com.github.mikephil.charting (chart library), written from this app's calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** 一组柔和的颜色 */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 235, 150), Color.rgb(255, 245, 150), Color.rgb(255, 210, 140),
            Color.rgb(140, 225, 250), Color.rgb(255, 150, 160)
    };
}

// Plain stand-in for the outside library com.github.mikephil.charting (chart library), written from this app's calls.
package com.github.mikephil.charting.components;

/**
 * x 轴：标签画在图的上方或下方。
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}

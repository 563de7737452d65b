/*
 * Draws a filled rounded rectangle with a triangular pointer on its bottom or top edge, in a color
 * given as a string. The three setters only store values that onDraw reads on its next pass.
 */
package com.brataro.safecampus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brataro.safecampus.tool.SystemOrder;

/**
 * 圆角矩形和指向图标
 */
public class RoundAndIndicatorView extends View {
    /**
     * Static and reassigned by each constructor, so all instances share one margin in pixels.
     */
    static int MARGIN;
    boolean isTriangleDown = true;
    float triangleOffset = 10;//以中间点为基准的偏移量
    String backgroundColor="#C0000000";
    Context context;
    public RoundAndIndicatorView(Context context) {
        super(context);
        this.context = context;
        MARGIN = SystemOrder.dip2px(20);
    }

    public RoundAndIndicatorView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        MARGIN = SystemOrder.dip2px(20);
    }

    public void setTriangleDown(boolean flag) {
        isTriangleDown = flag;
    }

    public void setTriangleOffset(float offset) {
        triangleOffset = offset;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.parseColor(backgroundColor));
        p.setAntiAlias(true);
        //绘制圆角矩形
        RectF rect = new RectF(0, MARGIN, getWidth(), getHeight() - MARGIN);
        canvas.drawRoundRect(rect, 15, 15, p);
        //绘制三角形
        Path path = new Path();
        if (isTriangleDown) {
            // The triangle's base is MARGIN wide, its tip lies MARGIN below the base, and it is
            // centred at width/2 plus the offset converted to pixels. With width 300, MARGIN 40
            // and dip2px(10) = 20, the base runs from x 150 to 190 and the tip is at x 170.
            path.moveTo(getWidth() / 2 - MARGIN / 2 + SystemOrder.dip2px(triangleOffset), getHeight() - MARGIN);
            path.lineTo(getWidth() / 2 + MARGIN / 2 + SystemOrder.dip2px(triangleOffset), getHeight() - MARGIN);
            path.lineTo(getWidth() / 2 + SystemOrder.dip2px(triangleOffset), getHeight());
        } else {
            // Mirror of the case above: the base lies on the rectangle's top edge and the tip at y
            // 0.
            path.moveTo(getWidth() / 2 - MARGIN / 2 + SystemOrder.dip2px(triangleOffset), MARGIN);
            path.lineTo(getWidth() / 2 + MARGIN / 2 + SystemOrder.dip2px(triangleOffset), MARGIN);
            path.lineTo(getWidth() / 2 + SystemOrder.dip2px(triangleOffset), 0);
        }
        path.close();
        canvas.drawPath(path, p);
    }
}

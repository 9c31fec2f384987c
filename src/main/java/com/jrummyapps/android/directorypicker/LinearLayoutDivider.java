/*
 * A LinearLayout that draws a grey line across its top edge, above its children. Each constructor
 * sets the line color.
 */
package com.jrummyapps.android.directorypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutDivider extends LinearLayout{

    private final Paint paint = new Paint();

    public LinearLayoutDivider(Context context){
        super(context);
        initPaint();
    }

    public LinearLayoutDivider(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaint();
    }

    public LinearLayoutDivider(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Called from every constructor; the color comes from the grey_500 resource.
     */
    protected void initPaint(){
        paint.setColor(ContextCompat.getColor(getContext(), R.color.grey_500));
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // The line runs along y = 0 from the left to the right edge; with the paint's default
        // stroke width of zero it is drawn as a one-pixel hairline.
        canvas.drawLine(0, 0, getWidth(), 0, paint);
    }
}

/*
 * Paints a drawable over the system-window inset bands of a FrameLayout. fitSystemWindows stores
 * the insets, enables drawing only when a foreground drawable exists, schedules a redraw and
 * reports the insets to an optional callback. draw then paints that drawable after the children in
 * four bands. The drawable comes from the scrimInsetForeground XML attribute and is registered as
 * its callback only while the view is attached.
 */
package com.jrummyapps.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jrummyapps.android.res.R;

/**
 * This is a {@link android.widget.FrameLayout} whose insets are set by the decor
 * view when we use the "Immersive application" layout flags (see
 * {@link android.view.View#setSystemUiVisibility(int)}).
 * Hence, this {@link android.widget.FrameLayout} can be drawn *behind* the status
 * bar and navigation bar.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

  /**
   * Reused for every band so draw allocates no Rect per frame.
   */
  private Rect tempRect = new Rect();
  private Drawable insetForeground;

  /**
   * Null until the first fitSystemWindows call; draw paints nothing until then.
   */
  private Rect insets;
  private InsetsCallback insetsCallback;

  public ScrimInsetsFrameLayout(Context context) {
    super(context);
    initAttributes(context, null, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  /**
   * Initialize with attributes given in XML.
   */
  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);
    if (a != null) {
      insetForeground = a.getDrawable(R.styleable.ScrimInsetsView_scrimInsetForeground);
      a.recycle();
      // Drawing stays off until insets arrive; fitSystemWindows turns it on when a foreground
      // exists.
      setWillNotDraw(true);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (insetForeground != null) {
      // Lets the drawable invalidate this view when it changes; cleared on detach so it holds no
      // reference to a detached view.
      insetForeground.setCallback(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (insetForeground != null) {
      insetForeground.setCallback(null);
    }
  }

  @Override
  protected boolean fitSystemWindows(Rect insets) {
    // Copied so the stored insets are independent of the Rect object passed in.
    this.insets = new Rect(insets);
    setWillNotDraw(insetForeground == null);
    ViewCompat.postInvalidateOnAnimation(this);
    if (insetsCallback != null) {
      insetsCallback.onInsetsChanged(insets);
    }
    // Returning true marks the insets as consumed.
    return true; // consume insets
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    int width = getWidth();
    int height = getHeight();
    if (insets != null && insetForeground != null) {
      int sc = canvas.save();
      // Offsets by the scroll position so the bands stay on the visible area rather than scrolling
      // with content.
      canvas.translate(getScrollX(), getScrollY());

      // Top
      tempRect.set(0, 0, width, insets.top);
      insetForeground.setBounds(tempRect);
      insetForeground.draw(canvas);

      // Bottom
      tempRect.set(0, height - insets.bottom, width, height);
      insetForeground.setBounds(tempRect);
      insetForeground.draw(canvas);

      // Left
      tempRect.set(0, insets.top, insets.left, height - insets.bottom);
      // Side bands span only between the top and bottom bands, e.g. height 1000, top 50, bottom
      // 100 gives y 50 to 900, so corners are painted once.
      insetForeground.setBounds(tempRect);
      insetForeground.draw(canvas);

      // Right
      tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
      insetForeground.setBounds(tempRect);
      insetForeground.draw(canvas);

      // Undoes the translation before the canvas is used further.
      canvas.restoreToCount(sc);
    }
  }

  public void setOnInsetsCallback(InsetsCallback insetsCallback) {
    this.insetsCallback = insetsCallback;
  }

}

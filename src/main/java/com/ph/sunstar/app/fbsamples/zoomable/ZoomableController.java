package com.ph.sunstar.app.fbsamples.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Contains zooming transformation that can be applied to a View's canvas.
 */
public interface ZoomableController {

  /**
   * Sets the listener that will be notified on change in transformation.
   * @param listener
   */
  public void setListener(Listener listener);

  /**
   * Enables or disables the gesture detection.
   * @param enabled
   */
  public void setEnabled(boolean enabled);

  /**
   * Whether the gesture detection is enabled
   */
  public boolean isEnabled();

  /**
   * Sets the view's bounds, in its local coordinate system.
   * @param viewBounds
   */
  public void setViewBounds(RectF viewBounds);

  /**
   * Sets the image's bounds, in its local coordinate system.
   * @param imageBounds
   */
  public void setImageBounds(RectF imageBounds);

  /**
   * Returns the view's transform, which can be applied to the view's canvas.
   */
  public Matrix getTransform();

  /**
   * Gets the current scale factor (relative to initial scale).
   */
  public float getScaleFactor();

  /**
   * Notifies controller of the received touch event.
   *
   * @return whether the event is consumed by the controller
   */
  public boolean onTouchEvent(final MotionEvent event);

  /**
   * Listener interface for zoom controller.
   */
  public interface Listener {
    /**
     * Called whenever the zoom transform is updated.
     * @param transform
     */
    public void onTransformChanged(final Matrix transform);

  }
}

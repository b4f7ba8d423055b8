/*
 * ViewPager still lays pages out side by side and scrolls horizontally. The page transformer
 * cancels each page's horizontal offset and adds an equal vertical one. Both touch entry points
 * give the pager swapped coordinates, so a vertical drag reads as a horizontal one. The swap
 * scales each axis to the other's length, which keeps positions inside the view.
 */
package com.pridelin.jsmusic.verticalpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down: each page is moved from its horizontal slot to a vertical
 * one, and touches reach the pager with x and y swapped.
 */
public class VerticalViewPager2 extends ViewPager
{

  public VerticalViewPager2(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setPageTransformer(true, new PageTransformer()
    {
      @Override
      public void transformPage(View page, float position)
      {
        // A page one slot ahead (position 1) is pulled back by its full width and pushed down by
        // its full height, so it sits right below the current page; position 0 leaves the current
        // page in place.
        page.setTranslationX(-position * page.getWidth());
        page.setTranslationY(position * page.getHeight());
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
    // Swapping a second time restores the original coordinates, because the event may still go on
    // to the children when the pager does not intercept it.
    swapXY(event);
    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return super.onTouchEvent(swapXY(event));
  }

  private MotionEvent swapXY(MotionEvent event)
  {
    float width = getWidth();
    float height = getHeight();
    // Maps y across height onto width and x across width onto height, changing the event in place.
    // In a 1080 by 1920 view, a touch at (100, 480) becomes (270, 177.8), and a second swap gives
    // back (100, 480).
    event.setLocation(event.getY() / height * width, event.getX() / width * height);
    return event;
  }
}

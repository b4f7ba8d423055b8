/*
 * Subclasses the support FragmentPagerAdapter and adds nothing, so pages keep its fragment
 * handling; subclasses still supply getCount and getItem.
 */
package com.pridelin.jsmusic.verticalpager;

import android.support.v4.app.FragmentManager;

/**
 * The support library's FragmentPagerAdapter, for the pages of VerticalViewPager2.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{

  public FragmentPagerAdapter(FragmentManager fm)
  {
    super(fm);
  }
}

package com.garnofen.ecj.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades the photo pages in and out as they slide.
 */
public class PhotoPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Position 0 gives alpha 1 and 0.5 gives 0.5; from one page away it clamps at 0.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}

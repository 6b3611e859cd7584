/*
 * Builds one page of a banner carousel. createView makes a stretched ImageView and keeps it in the
 * field. UpdateUI then sets the drawable resource id given as the page data, so createView must
 * run before UpdateUI.
 */
package com.dallavan.community.pub.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.CBPageAdapter;

/**
 * 功能：轮播图的一页，显示本地图片资源
 */
public class LocalImageHolderView implements CBPageAdapter.Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}

/*
 * Loads each banner image from the given path with Glide into the target view, and shows the
 * no_banner drawable if loading fails.
 */
package com.bravavan.machine_master.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravavan.machine_master.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 类    名:    GlideImageLoader
 * 功    能:     glide
 */

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Uses the application context rather than the passed one.
        Glide.with(context.getApplicationContext())
                .load(path)
                .error(R.drawable.no_banner)
                .into(imageView);
    }
}

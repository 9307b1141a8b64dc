// Stand-in for the Banner library's click listener, which can't be had here.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

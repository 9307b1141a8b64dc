/*
 * Pairs an ImageView being dragged with an arbitrary payload object, and both fields start null.
 */
package com.bravavan.machine_master.response;

import android.widget.ImageView;

public class DragItemInfo {
    public ImageView dragImgView;
    public Object obj;
}

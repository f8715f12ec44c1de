/*
 * Callback that receives the position of a selected photo.
 */
package com.garvevik.houndstooth;

public interface PhotoClickListener {

    void onPhotoSelected(int index);
}

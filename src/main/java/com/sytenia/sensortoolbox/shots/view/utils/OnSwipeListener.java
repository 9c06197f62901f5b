/*
 * Receives the adapter position of a row the user swiped away, so the receiver can delete that
 * item.
 */
package com.sytenia.sensortoolbox.shots.view.utils;

public interface OnSwipeListener {

    void onSwiped(int position);

}

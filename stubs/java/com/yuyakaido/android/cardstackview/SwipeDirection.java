package com.yuyakaido.android.cardstackview;

/**
 * Stand-in for the card stack library (not served here): the directions a card leaves in.
 */
public enum SwipeDirection {
    Left, Right, Top
}

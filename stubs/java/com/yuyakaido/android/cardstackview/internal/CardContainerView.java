package com.yuyakaido.android.cardstackview.internal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the card stack library (not served here): one card slot of a CardStackView. It
 * holds the adapter's card view and, in front of it, an overlay container that starts see-through.
 */
public class CardContainerView extends FrameLayout {

    final FrameLayout content;
    private final FrameLayout overlay;

    public CardContainerView(Context context) {
        super(context);
        content = new FrameLayout(context);
        overlay = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getOverlayContainer() {
        return overlay;
    }

    /** Back to rest: no movement, overlay hidden, showing the given view (none when null). */
    public void show(android.view.View card, float scale) {
        content.removeAllViews();
        if (card != null) content.addView(card);
        setVisibility(card != null ? VISIBLE : GONE);
        setTranslationX(0);
        setTranslationY(0);
        setRotation(0);
        setAlpha(1);
        setScaleX(scale);
        setScaleY(scale);
        overlay.setAlpha(0);
    }
}

package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

/**
 * Stand-in for the card stack library (not served here): shows the adapter's cards as a stack of
 * three, the top card in front. swipe() plays the given animations on the top card and its
 * overlay, then shows the next card and reports onCardSwiped; reverse() brings the last swiped
 * card back and reports onCardReversed; a tap on the top card reports onCardClicked. There is no
 * dragging by touch, so onCardDragging and onCardMovedToOrigin are never reported.
 */
public class CardStackView extends FrameLayout {

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private static final int VISIBLE_COUNT = 3;

    /** containers[0] is in front. */
    private final CardContainerView[] containers = new CardContainerView[VISIBLE_COUNT];
    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex;
    private boolean swiping;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = VISIBLE_COUNT - 1; i >= 0; i--) {
            containers[i] = new CardContainerView(context);
            addView(containers[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        containers[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCardClicked(topIndex);
            }
        });
        show();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
        topIndex = 0;
        show();
    }

    /** The front card's container, also when no card is left (it is then hidden). */
    public CardContainerView getTopView() {
        return containers[0];
    }

    public void swipe(final SwipeDirection direction, AnimatorSet cardAnimation, AnimatorSet overlayAnimation) {
        if (swiping || adapter == null || topIndex >= adapter.getCount()) return;
        swiping = true;
        if (overlayAnimation != null) overlayAnimation.start();
        if (cardAnimation == null) {
            swiped(direction);
            return;
        }
        cardAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swiped(direction);
            }
        });
        cardAnimation.start();
    }

    public void reverse() {
        if (swiping || topIndex == 0) return;
        topIndex--;
        show();
        if (listener != null) listener.onCardReversed();
    }

    private void swiped(SwipeDirection direction) {
        swiping = false;
        topIndex++;
        show();
        if (listener != null) listener.onCardSwiped(direction);
    }

    private void show() {
        for (int i = 0; i < VISIBLE_COUNT; i++) {
            int index = topIndex + i;
            View card = adapter != null && index < adapter.getCount()
                    ? adapter.getView(index, null, containers[i]) : null;
            containers[i].show(card, 1f - 0.04f * i);
        }
    }
}

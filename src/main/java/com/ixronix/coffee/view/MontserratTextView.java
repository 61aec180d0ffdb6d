/*
 * A text view that replaces its typeface with a Montserrat face loaded from the app's assets right
 * after the superclass constructor has applied any XML attributes. Each constructor calls a
 * private init after super, so the typeface left by inflation decides between the regular and bold
 * files; the setTypeface overrides only pass through to the superclass.
 */
package com.ixronix.coffee.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MontserratTextView extends AppCompatTextView {
    public MontserratTextView(Context context) {
        super(context);
        init();
    }

    public MontserratTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MontserratTextView(Context context, AttributeSet attrs, int defStyle){
        // defStyle is a style attribute id, not typeface style flags.
        super(context, attrs, defStyle);
        init(Typeface.NORMAL);
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        Typeface boldTf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
        Typeface curr = getTypeface();
        // Only a style of exactly BOLD picks the bold file: textStyle bold gives style 1 and the
        // bold face, while bold|italic gives 3 and falls to regular, as does a null typeface.
        if(curr != null && curr.getStyle() == Typeface.BOLD) {
            setTypeface(boldTf);
        } else {
            setTypeface(tf);
        }
    }

    private void init(int intStyle) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        Typeface boldTf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
        Typeface curr = getTypeface();
        if(curr != null && curr.getStyle() == Typeface.BOLD) {
            setTypeface(boldTf, intStyle);
        } else {
            setTypeface(tf, intStyle);
        }
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        super.setTypeface(typeface, style);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}

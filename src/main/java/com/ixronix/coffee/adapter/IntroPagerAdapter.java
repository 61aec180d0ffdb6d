package com.ixronix.coffee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.coffee.R;

/**
 * The three intro pages of the splash screen, each an image with a title and a message.
 * SplashActivity's auto-slide wraps after the third page, so the count stays 3.
 */
public class IntroPagerAdapter extends PagerAdapter {

    private static final int[] IMAGES = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3};
    private static final int[] TITLES = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3};
    private static final int[] MESSAGES = {R.string.intro_message_1, R.string.intro_message_2, R.string.intro_message_3};

    private Context context;

    public IntroPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_intro_page, container, false);
        ImageView ivIntro = view.findViewById(R.id.ivIntro);
        TextView tvIntroTitle = view.findViewById(R.id.tvIntroTitle);
        TextView tvIntroMessage = view.findViewById(R.id.tvIntroMessage);
        ivIntro.setImageResource(IMAGES[position]);
        tvIntroTitle.setText(TITLES[position]);
        tvIntroMessage.setText(MESSAGES[position]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

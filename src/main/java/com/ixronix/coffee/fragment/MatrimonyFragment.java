/*
 * Switches a screen between two modes, friendship and matrimony, by swapping which illustration
 * and label are highlighted and which of two panels is visible. Tapping the friendship option or
 * the cancel button calls setNormal, and tapping the matrimony option calls setMatrimony. The two
 * methods set the same views to opposite states. No mode is set on creation, so the starting look
 * comes from the layout.
 */
package com.ixronix.coffee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.model.UserModel;

public class MatrimonyFragment extends Fragment {

    private RelativeLayout rlPrompt;
    private RelativeLayout rlInput;
    private LinearLayout llSelectFriendship;
    private LinearLayout llSelectMatrimony;
    private ImageView ivFriendship;
    private ImageView ivMatrimony;
    private TextView tvFriendship;
    private TextView tvMatrimony;
    private Button btnCancel;



    private UserModel userModel;

    public MatrimonyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        initVar();
        // initVar and initFunctionality have empty bodies, so the order that matters is initView
        // before initListener, which needs the views initView finds.
        View view=initView(inflater,container);
        initFunctionality();
        initListener();
        return view;
    }

    private void initVar() {

    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_matrimony, container, false);

        rlPrompt = view.findViewById(R.id.rlPrompt);
        rlInput = view.findViewById(R.id.rlInput);

        llSelectFriendship = view.findViewById(R.id.llSelectFriendship);
        llSelectMatrimony = view.findViewById(R.id.llSelectMatrimony);

        ivFriendship = view.findViewById(R.id.ivFriendship);
        ivMatrimony = view.findViewById(R.id.ivMatrimony);

        tvFriendship = view.findViewById(R.id.tvFriendship);
        tvMatrimony = view.findViewById(R.id.tvMatrimony);

        btnCancel = view.findViewById(R.id.btnCancel);

        return view;
    }

    private void initFunctionality() {

    }

    private void initListener() {

        llSelectFriendship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setNormal();
            }
        });

        llSelectMatrimony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setMatrimony();
            }
        });

        // Cancelling the input returns to the friendship state, not just a hidden panel.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNormal();
            }
        });
    }

    /**
     * Friendship state: the friendship art and pink label are active, the matrimony side is
     * dimmed, and the prompt panel shows while the input panel is removed from the layout with
     * GONE.
     */
    private void setNormal() {
        ivFriendship.setImageResource(R.drawable.ic_male_normal);
        ivMatrimony.setImageResource(R.drawable.ic_female_hide);

        tvFriendship.setTextColor(getResources().getColor(R.color.pink));
        tvMatrimony.setTextColor(getResources().getColor(R.color.subtitle_color));

        rlPrompt.setVisibility(View.VISIBLE);
        rlInput.setVisibility(View.GONE);
    }

    /**
     * Mirrors setNormal: matrimony is highlighted in pink, friendship is dimmed, and the input
     * panel replaces the prompt panel.
     */
    private void setMatrimony() {
        ivFriendship.setImageResource(R.drawable.ic_male_hide);
        ivMatrimony.setImageResource(R.drawable.ic_female_normal);

        tvFriendship.setTextColor(getResources().getColor(R.color.subtitle_color));
        tvMatrimony.setTextColor(getResources().getColor(R.color.pink));

        rlPrompt.setVisibility(View.GONE);
        rlInput.setVisibility(View.VISIBLE);
    }

    public void setData(UserModel userModel) {
        this.userModel = userModel;
    }
}

/*
 * Lets the user pick which gender they are looking for from three fixed options, shown as a
 * horizontal list beside two gender illustrations, and saves the choice under the interested_in
 * preference key. On creation it preselects an option based on the user's own gender. After that,
 * each tap replaces the selection, rewrites the preference and restyles the illustrations. setData
 * must be called before the view is created for the preselection to happen.
 */
package com.ixronix.coffee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.LookingForAdapter;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.LookingForModel;
import com.ixronix.coffee.model.UserModel;

import java.util.ArrayList;

public class LookingForFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<LookingForModel> arrayList;
    private LookingForAdapter lookingForAdapter;

    private ImageView ivFemale;
    private ImageView ivMale;
    private TextView tvFemale;
    private TextView tvMale;

    private UserModel userModel;

    public LookingForFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        initVar();
        // initFunctionality fills the list and creates the adapter that initListener then uses, so
        // the calls must stay in this order.
        View view=initView(inflater,container);
        initFunctionality();
        initListener();
        return view;
    }

    private void initVar() {

        arrayList = new ArrayList<>();
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_looking_for, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        ivFemale = view.findViewById(R.id.ivFemale);
        ivMale = view.findViewById(R.id.ivMale);

        tvFemale = view.findViewById(R.id.tvFemale);
        tvMale = view.findViewById(R.id.tvMale);

        return view;
    }

    private void initFunctionality() {


        // The code below relies on this order: index 0 is female, 1 is male and 2 is all. Each key
        // is also the value that setGenderView and the preference receive.
        arrayList.add(new LookingForModel("female",getString(R.string.female)));
        arrayList.add(new LookingForModel("male",getString(R.string.male)));
        arrayList.add(new LookingForModel("all",getString(R.string.both)));

        lookingForAdapter = new LookingForAdapter(getContext(),arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(lookingForAdapter);


        if(userModel!=null){
            String gender = userModel.getGender();

            // A user whose gender is male gets female preselected and saved, a female user gets
            // male, and a stored gender of all maps to all.
            if(gender!=null && gender.equals("male")){
                setGenderView("female");
                arrayList.get(0).setMarked(true);
                AppPreference.getInstance(getContext()).setString("interested_in", "female");
            }
            else if(gender!=null && gender.equals("female")){
                setGenderView("male");
                arrayList.get(1).setMarked(true);
                AppPreference.getInstance(getContext()).setString("interested_in", "male");
            }
            else if(gender!=null && gender.equals("all")){
                setGenderView("all");
                arrayList.get(2).setMarked(true);
                AppPreference.getInstance(getContext()).setString("interested_in", "all");
            }

            // Any other gender, or null, marks nothing and leaves the preference as it was, though
            // the adapter is still refreshed.
            lookingForAdapter.notifyDataSetChanged();
        }
    }

    private void initListener() {

        lookingForAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View itemView) {

                // Only one option can be selected: every item is unmarked before the tapped one is
                // marked. The preference is written on each tap, even when the same option is
                // tapped again.
                String key = arrayList.get(position).getKey();

                AppPreference.getInstance(getContext()).setString("interested_in", key);

                for(LookingForModel lookingForModel:arrayList){
                    lookingForModel.setMarked(false);
                }
                arrayList.get(position).setMarked(true);

                lookingForAdapter.notifyDataSetChanged();

                setGenderView(key);
            }

            @Override
            public void onItemLongClick(int position, View itemView) {

            }
        });
    }

    /**
     * Highlights the illustrations and labels for the given key: male lights only the male side,
     * female only the female side, and any other value, such as all, lights both. Selected labels
     * use title_color and unselected ones subtitle_color.
     */
    private void setGenderView(String gender) {

        if(gender.equals("male")) {
            ivFemale.setImageResource(R.drawable.ic_female_art);
            ivMale.setImageResource(R.drawable.ic_male_art_selected);

            tvFemale.setTextColor(getResources().getColor(R.color.subtitle_color));
            tvMale.setTextColor(getResources().getColor(R.color.title_color));
        }
        else if(gender.equals("female")){
            ivFemale.setImageResource(R.drawable.ic_female_art_selected);
            ivMale.setImageResource(R.drawable.ic_male_art);

            tvFemale.setTextColor(getResources().getColor(R.color.title_color));
            tvMale.setTextColor(getResources().getColor(R.color.subtitle_color));
        }
        else{
            ivFemale.setImageResource(R.drawable.ic_female_art_selected);
            ivMale.setImageResource(R.drawable.ic_male_art_selected);

            tvFemale.setTextColor(getResources().getColor(R.color.title_color));
            tvMale.setTextColor(getResources().getColor(R.color.title_color));
        }
    }

    /**
     * Only the reference is kept; it is read once, when the view is created.
     */
    public void setData(UserModel userModel) {
        this.userModel = userModel;
    }
}

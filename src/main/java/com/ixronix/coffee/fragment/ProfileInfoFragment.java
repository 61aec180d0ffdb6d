/*
 * Shows and edits a user's name, birth date and gender, and writes each change straight into the
 * UserModel handed over through setData. onCreateView looks up the views, fills them from the
 * model once, then attaches the listeners. setData must therefore be called before the view is
 * created, or the fields keep their layout defaults. Name edits and gender taps update the model
 * at once. A picked birth date is stored only if the computed age is above 17.
 */
package com.ixronix.coffee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.utility.DatePickerUtils;
import com.ixronix.coffee.utility.Utils;

public class ProfileInfoFragment extends Fragment {

    private EditText etName;
    private TextView tvDob, tvMale, tvFemale;
    private LinearLayout llDob;
    /**
     * Only the reference is stored, so every setter call here changes the caller's object
     * directly.
     */
    private UserModel userModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must be looked up before initFunctionality fills them and
        // before initListener attaches to them.
        initVar();
        View rootView = initView(inflater, container);
        initFunctionality();
        initListener();
        return rootView;
    }

    private void initVar() {
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);
        etName = rootView.findViewById(R.id.etName);
        tvDob = rootView.findViewById(R.id.tvDob);
        llDob = rootView.findViewById(R.id.llDob);
        tvMale = rootView.findViewById(R.id.tvMale);
        tvFemale = rootView.findViewById(R.id.tvFemale);
        return rootView;
    }

    private void initFunctionality() {
        // Null until setData runs. Gender is compared case-sensitively, so any value other than
        // "male" or "female" leaves both labels in their layout colours.
        if (userModel != null) {
            etName.setText(userModel.getName());
            tvDob.setText(userModel.getBirthDate());
            if (userModel.getGender() != null && userModel.getGender().equals("male")) {
                setMale();
            } else if (userModel.getGender() != null && userModel.getGender().equals("female")) {
                setFemale();
            }
        }
    }

    private void initListener() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the model's name always matches the field's current
                // text. Edits made while the model is null are not recorded.
                if (s != null && userModel != null) {
                    userModel.setName(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        llDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's current text is passed as the picker's starting date.
                new DatePickerUtils(getActivity(), tvDob.getText().toString(), new DatePickerUtils.DateListener() {
                    @Override
                    public void onDateSet(String date) {

                        // The age must be 18 or more as computed by Utils.calculateAge. A result
                        // of 17 shows the age-limit toast and keeps the previous date in both the
                        // label and the model.
                        if (Utils.calculateAge(date) > 17) {
                            userModel.setBirthDate(date);
                            tvDob.setText(date);
                        } else {
                            Utils.showToast(getContext(), getString(R.string.age_limit));
                        }
                    }
                });
            }
        });

        tvMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMale();
            }
        });

        tvFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFemale();
            }
        });
    }

    /**
     * Gives one label the input colour, dims the other with the hint colour and records the
     * choice. initFunctionality also uses it to restore a saved gender.
     */
    private void setMale() {
        tvMale.setTextColor(getResources().getColor(R.color.input_color));
        tvFemale.setTextColor(getResources().getColor(R.color.hint_color));
        userModel.setGender("male");
    }

    private void setFemale() {
        tvMale.setTextColor(getResources().getColor(R.color.hint_color));
        tvFemale.setTextColor(getResources().getColor(R.color.input_color));
        userModel.setGender("female");
    }

    /**
     * Must be called before onCreateView for the saved values to appear.
     */
    public void setData(UserModel userModel) {
        this.userModel = userModel;
    }
}

/*
 * Shows the user's interests as toggleable chips in a flow layout, loaded from the server, and
 * records the marked ones in a key list supplied by the caller. setData must run before the view
 * is created, because onCreateView builds the list and adapter, starts the fetch and wires the
 * click handler in that order. Each tap flips an item's mark and adds or removes its key in the
 * shared list, which the caller holds by reference.
 */
package com.ixronix.coffee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.InterestsAdapter;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.InterestModel;
import com.ixronix.coffee.model.InterestResponse;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.utility.Utils;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterestFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<InterestModel> arrayList;
    private InterestsAdapter interestsAdapter;

    private ProgressBar pbLoader;

    private UserModel userModel;
    private ArrayList<String> interestKeys;

    public InterestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        initVar();
        // initView needs the list from initVar, and initListener needs the adapter from initView,
        // so this order must hold.
        View view=initView(inflater,container);
        initFunctionality();
        initListener();
        return view;
    }

    private void initVar() {

        arrayList = new ArrayList<>();
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_interest, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        pbLoader = view.findViewById(R.id.pbLoader);

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(flowLayoutManager);

        interestsAdapter = new InterestsAdapter(getContext(),arrayList);
        recyclerView.setAdapter(interestsAdapter);

        return view;
    }

    private void initFunctionality() {
        pbLoader.setVisibility(View.VISIBLE);

        // If no user has been set, no request is sent and the loader shown above stays visible.
        if(userModel!=null) {

            ApiClient.getClient().getInterests(userModel.getUserId(),AppSecret.getAppSecretKey(getContext())).enqueue(new Callback<InterestResponse>() {
                @Override
                public void onResponse(Call<InterestResponse> call, Response<InterestResponse> response) {

                    // A null body leaves the current list untouched, but the loader is still
                    // hidden and the adapter refreshed.
                    if(response.body()!=null) {
                        ArrayList<InterestModel> interestModels = response.body().getInterestModels();

                        // Clearing and then adding keeps the same list object the adapter holds,
                        // so notifyDataSetChanged picks up the new items.
                        arrayList.clear();
                        arrayList.addAll(interestModels);
                    }
                    pbLoader.setVisibility(View.GONE);
                    interestsAdapter.notifyDataSetChanged();
                }

                // On failure the loader is hidden and the user is told.
                @Override
                public void onFailure(Call<InterestResponse> call, Throwable t) {
                    pbLoader.setVisibility(View.GONE);
                    Utils.showToast(pbLoader.getContext(), pbLoader.getContext().getString(R.string.failed));
                }
            });
        }
    }

    private void initListener() {

        interestsAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View itemView) {
                // The key is read before the toggle. For example, an unmarked item becomes marked
                // and its key is appended; a second tap unmarks it and removes the first matching
                // key from the list.
                String key = arrayList.get(position).getInterestKey();
                arrayList.get(position).setMarked(!arrayList.get(position).isMarked());
                interestsAdapter.notifyItemChanged(position);

                if(arrayList.get(position).isMarked()){
                    interestKeys.add(key);
                }
                else{
                    interestKeys.remove(key);
                }
            }

            @Override
            public void onItemLongClick(int position, View itemView) {

            }
        });
    }

    /**
     * Both references are stored as given; item clicks change interestKeys in place, so the caller
     * sees every change.
     */
    public void setData(UserModel userModel,ArrayList<String> interestKeys) {
        this.userModel = userModel;
        this.interestKeys = interestKeys;
    }


}

/*
 * Shows the user's subscription packs from the backend and lets the user switch one on or off,
 * either through Google Play Billing or through the mobile operator. onResume calls loadData,
 * which refills the shared subscriptionModels list and then connects a BillingClient to fill in
 * Play prices for "google_int" packs. Tapping a row stores it in the subscriptionModel field,
 * which the confirmation dialog, WAP flow, SMS unsubscription, billing flow, result handling and
 * analytics all read afterwards. The telco, SMS and billing paths report the change back through
 * syncSubscription, which updates the backend and reloads the list.
 */
package com.ixronix.coffee.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.SubscriptionAdapter;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.SubscriptionModel;
import com.ixronix.coffee.model.SubscriptionResponse;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.PermissionUtils;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Toolbar, loader and empty-view helpers are inherited rather than defined here; the class only
 * wires them into the load and subscription flows.
 */
public class SubscriptionActivity extends BaseActivity {

    private static final String TAG = "SubscriptionActivity";
    /**
     * Request codes separate the two external screens this activity launches, so onActivityResult
     * can tell a WAP subscription result from a return out of the SMS app.
     */
    private static final int REQUEST_CODE_WAP_SUBSCRIPTION = 88;
    private static final int REQUEST_CODE_MANUAL_UNSUBSCRIPTION = 89;
    private RecyclerView recyclerView;
    /**
     * Guards loadData against overlapping fetches, for example an onResume arriving while the
     * reload started by syncSubscription is still pending; both network callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Refilled in place with clear and addAll, and the adapter built from it is notified
     * afterwards; initGoogleSub and syncGoogleSubPack receive the fetched items and write prices
     * into those models.
     */
    private ArrayList<SubscriptionModel> subscriptionModels;
    private SubscriptionAdapter subscriptionAdapter;
    private String myId, phone;
    /**
     * The row last tapped; it stays null until the first click, and every later step, including
     * async callbacks, reads whatever row is selected when it runs.
     */
    private SubscriptionModel subscriptionModel;

    /**
     * Order matters: initVars creates the list the adapter is built from, initView finds
     * recyclerView before initFunctionality attaches to it, and initListeners needs the adapter to
     * exist. No data is fetched here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVars();
        initView();
        initFunctionality();
        initListeners();


    }

    private void initVars() {
        subscriptionModels = new ArrayList<>();
    }

    private void initView() {
        setContentView(R.layout.activity_subscriptions);
        initToolbar();
        enableBackButton();
        setToolbarTitle(getString(R.string.subscriptions));

        initLoader();
        recyclerView = findViewById(R.id.recyclerView);
    }


    private void initFunctionality() {
        // myId and phone are read once from the stored profile and reused in every backend call
        // and in the phone-prefix check.
        UserModel userModel = MyProfileInfo.getMyProfile(getApplicationContext());
        myId = userModel.getUserId();
        phone = userModel.getPhone();
        subscriptionAdapter = new SubscriptionAdapter(getApplicationContext(), subscriptionModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(subscriptionAdapter);
        PermissionUtils.isPermissionGranted(SubscriptionActivity.this, PermissionUtils.SMS_PERMISSIONS, 117);
        AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Open_Subscription_Page",myId,"Open Subscription Page");
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, SubscriptionActivity.class.getSimpleName());
    }


    private void initListeners() {
        subscriptionAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position indexes the same list the adapter displays, so the selected model
                // matches the tapped row.
                subscriptionModel = subscriptionModels.get(position);
                changeSubscription();
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
    }

    /**
     * Fetches the pack list, shows it, then hands the items to initGoogleSub with the same
     * showLoader flag so the billing stage uses the same loader behaviour.
     */
    private void loadData(boolean showLoader) {
        if (!loading) {
            loading = true;
            if (showLoader) {
                showLoader();
            }
            ApiClient.getClient().getSubscriptions(myId, phone, AppSecret.getAppSecretKey( getApplicationContext() ) ).enqueue(new Callback<SubscriptionResponse>() {
                @Override
                public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                    SubscriptionResponse subscriptionResponse = response.body();
                    // A missing body or any status other than "success" falls through to the empty
                    // view.
                    if (subscriptionResponse != null && subscriptionResponse.getStatus().equals("success")) {
                        ArrayList<SubscriptionModel> items = subscriptionResponse.getSubscriptionModels();
                        // An empty list shows the empty view and skips billing setup, so no Play
                        // price query is made.
                        if (!items.isEmpty()) {
                            hideLoader();
                            subscriptionModels.clear();
                            subscriptionModels.addAll(items);
                            subscriptionAdapter.notifyDataSetChanged();
                            initGoogleSub(showLoader, items);
                        } else {
                            showEmptyView();
                        }
                    } else {
                        showEmptyView();
                    }
                    // Cleared only after the response is handled, so a fetch started from a
                    // callback of this one is not blocked by the flag.
                    loading = false;
                }

                @Override
                public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                    showEmptyView();
                    loading = false;
                }
            });
        }
    }

    /**
     * The prompt text depends on the current state; on "yes", type "google_int" goes to Play
     * Billing and any other type to the telco path. For example, a subscribed row of type "wap"
     * gets the unsubscription message and then telcoSubscription.
     */
    private void changeSubscription() {
        String subMessage = getString(R.string.subscription_message);
        if (subscriptionModel.isSubscribed()) {
            subMessage = getString(R.string.un_subscription_message);
        }

        DialogUtils.showDialogPrompt(SubscriptionActivity.this, null, subMessage, getString(R.string.yes), getString(R.string.no),
                false, new DialogUtils.DialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        if (subscriptionModel.getType().equals("google_int")) {
                            subscribeThroughGoogle();
                        } else {
                            telcoSubscription();
                        }
                    }
                });
    }

    /**
     * Subscribed rows are unsubscribed: the last ten digits of the phone decide the route, so
     * "01712345678" gives "1712345678", which starts with "17" and goes straight to
     * syncSubscription, while other prefixes get the manual SMS dialog. Unsubscribed rows open the
     * WAP subscription screen, whose result arrives in onActivityResult.
     */
    private void telcoSubscription(){
        if (subscriptionModel.isSubscribed()) {
            String phoneLastTen = phone.substring(phone.length() - 10);
            if ( phoneLastTen.startsWith("17") || phoneLastTen.startsWith("13") ) {
                syncSubscription( subscriptionModel.isSubscribed() );
            } else {
                manualUnsubscription();
            }
        } else {
            ActivityUtils.getInstance().invokeWapSubscription(SubscriptionActivity.this,
                    subscriptionModel.getPackageId(), REQUEST_CODE_WAP_SUBSCRIPTION);
        }
    }

    /**
     * isSubscribed is the state before the change: true sends sub "0" with the unsubscribing
     * message, false sends "1" with the subscribing message. On success the list is reloaded with
     * the loader showing.
     */
    private void syncSubscription(boolean isSubscribed) {
        String subMessage = getString(R.string.subscribing);
        String sub = "1";
        if (isSubscribed) {
            subMessage = getString(R.string.un_subscribing);
            sub = "0";
        }

        ProgressDialog progressDialog = DialogUtils.showProgressDialog(SubscriptionActivity.this, subMessage, false);
        ApiClient.getClient().updateSubscriptions(myId, subscriptionModel.getPackageId(), sub, AppSecret.getAppSecretKey( getApplicationContext() ) ).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                BasicResponse basicResponse = response.body();
                if (basicResponse != null && basicResponse.getStatus().equals("success")) {
                    loadData(true);
                    Utils.showToast(getApplicationContext(), getString(R.string.successful));
                } else {
                    Utils.showToast(getApplicationContext(), getString(R.string.failed));
                }
                // Dismissed only after the toast is shown, and in both callbacks, so the
                // non-cancelable dialog cannot stay up.
                DialogUtils.dismissProgressDialog(progressDialog);
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Utils.showToast(getApplicationContext(), getString(R.string.failed));
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });

        // Runs as soon as the request is queued rather than in the callbacks, so the analytics
        // events are sent whatever the server answers.
        trackSubscriptionAnalytics(isSubscribed);
    }

    /**
     * subscriptionModel still holds the pre-change state of the tapped row here, so a
     * syncSubscription call from this method sends "1". Result codes 45 and 47 both sync; every
     * other code only shows a message and records a "0" analytics event with a reason string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WAP_SUBSCRIPTION) {
            if (resultCode == 45) {
                syncSubscription(subscriptionModel.isSubscribed());
            } else if (resultCode == 47) {//Already subscribed
                Utils.showSnackbar(recyclerView, getApplicationContext(), getString(R.string.already_subscribed));
                syncSubscription(subscriptionModel.isSubscribed());
                // Besides the events that syncSubscription sends, code 47 also sends a separate
                // "already-subscribed" event.
                BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "1",
                        subscriptionModel.getPackageId(), "already-subscribed");
            } else if (resultCode == 48) {//Balance Problem
                Utils.showSnackbar(recyclerView, getApplicationContext(), getString(R.string.subscription_failed));
                BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "0",
                        subscriptionModel.getPackageId(), "insufficient-balance");
            } else if (resultCode == 49) {//Not Robi Number
                Utils.showSnackbar(recyclerView, getApplicationContext(), getString(R.string.only_for_robi));
                BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "0",
                        subscriptionModel.getPackageId(), "invalid-carrier");
            } else if (resultCode == 50) {//Unknown error
                Utils.showSnackbar(recyclerView, getApplicationContext(), getString(R.string.subscribe_unknown_error));
                BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "0",
                        subscriptionModel.getPackageId(), "subscription-failed");
            } else if (resultCode == 46) {//Failed
                Utils.showSnackbar(recyclerView, getApplicationContext(), getString(R.string.failed));
                BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "0",
                        subscriptionModel.getPackageId(), "subscription-failed");
            } else {
                Utils.showSnackbar(recyclerView, getApplicationContext(), getString(R.string.failed));
                BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "0",
                        subscriptionModel.getPackageId(), "subscription-failed");
            }
        }else if ( requestCode == REQUEST_CODE_MANUAL_UNSUBSCRIPTION ) {
            // Runs on any return from the SMS screen, whatever resultCode is, so the server is
            // told the pack was unsubscribed.
            syncSubscription( subscriptionModel.isSubscribed() );
        }
    }

    private void manualUnsubscription(){
        // Built from the selected model's deactivation code and shortcode; the positive button
        // below sends exactly that code to that shortcode.
        String message = "To unsubscribe and stop auto renewal type '" + subscriptionModel.getDeactivationCode() +
                "' and send it to '" + subscriptionModel.getSmsShortcode() + "' from your Robi number" +
                " and tap 'Unsubscribe Now' bellow";

        String positiveButtonMessage = getString( R.string.unsubscribe_now_txt );
        String negativeButtonMessage = getString( R.string.cancel );
        DialogUtils.showDialogPrompt( this, null, message, positiveButtonMessage, negativeButtonMessage,
                false, new DialogUtils.DialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        // The request code routes the return from the SMS screen to the
                        // manual-unsubscription branch of onActivityResult.
                        Utils.sendSmsViaIntent( SubscriptionActivity.this, subscriptionModel.getSmsShortcode(),
                                subscriptionModel.getDeactivationCode(), REQUEST_CODE_MANUAL_UNSUBSCRIPTION );
                    }
                } );
    }

    /**
     * Builds a fresh BillingClient each time it is called, with a purchase listener that syncs the
     * selected model, then connects it and fills in prices once setup finishes.
     */
    private void initGoogleSub(boolean showLoader, final ArrayList<SubscriptionModel> subscriptionModels) {
        if (showLoader) {
            showLoader();
        }
        mBillingClient = BillingClient.newBuilder(SubscriptionActivity.this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // Any purchase with a non-null SKU triggers a single sync for the
                        // currently selected model; break stops a list of several purchases from
                        // syncing more than once.
                        if (list != null) {
                            for (Purchase purchase : list) {
                                if (purchase.getSku() != null) {
                                    syncSubscription(subscriptionModel.isSubscribed());
                                    break;
                                }
                            }
                        }
                    }
                }).enablePendingPurchases()
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup response code is not checked here; syncGoogleSubPack's isReady check
                // is what prevents a query on a failed connection.
                syncGoogleSubPack(showLoader, subscriptionModels);
                hideLoader();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Collects package ids of "google_int" models as SKUs; for example, three packs with one Play
     * pack give a one-item list, and a list with no Play packs makes no query.
     */
    private void syncGoogleSubPack(boolean showLoader, final ArrayList<SubscriptionModel> subscriptionModels) {
        List<String> skuList = new ArrayList<String>();
        for (SubscriptionModel subscriptionModel : subscriptionModels) {
            if (subscriptionModel.getType().equals("google_int")) {
                skuList.add(subscriptionModel.getPackageId());
            }
        }
        if (mBillingClient != null && mBillingClient.isReady() && !skuList.isEmpty()) {
            if(showLoader) {
                showLoader();
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Each returned SKU is matched to models by packageId. getPrice gives a
                    // Play-formatted price string that already includes its currency, and currency
                    // is set to empty alongside it.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (SkuDetails skuDetails : list) {
                            for (SubscriptionModel sub : subscriptionModels) {
                                if (skuDetails.getSku().equals(sub.getPackageId())) {
                                    sub.setPrice(skuDetails.getPrice());
                                    sub.setCurrency("");
                                }
                            }
                        }
                        subscriptionAdapter.notifyDataSetChanged();
                        hideLoader();
                    }
                }
            });
        }
    }

    /**
     * Acts only on unsubscribed packs, so confirming on a subscribed Play pack does nothing here.
     * It needs the client connected by initGoogleSub; the purchase outcome comes back through that
     * client's PurchasesUpdatedListener.
     */
    private void subscribeThroughGoogle() {
        if (!subscriptionModel.isSubscribed()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(subscriptionModel.getPackageId());
            if (mBillingClient != null && mBillingClient.isReady() && !skuList.isEmpty()) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                            // Only one SKU was requested, so the first detail is the selected
                            // pack.
                            SkuDetails skuDetails = list.get(0);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            mBillingClient.launchBillingFlow(SubscriptionActivity.this, billingFlowParams);
                        }
                    }
                });
            }
        }
    }

    /**
     * Assigned in initGoogleSub and replaced on each successful load; it is null until then, hence
     * the null checks before use.
     */
    private BillingClient mBillingClient;

    private void checkGoogleSubsStatus(final ArrayList<SubscriptionModel> subscriptionModels) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    if (list != null && !list.isEmpty()) {
                        for (PurchaseHistoryRecord purchase : list) {
                        }
                    } else {
                        for (SubscriptionModel subscriptionModel : subscriptionModels) {
                            subscriptionModel.setIsSubscribed("0");
                        }
                    }
                    subscriptionAdapter.notifyDataSetChanged();
                    hideLoader();
                }
            });

        }
    }

    /**
     * isSubscribed is the pre-change state: true records "0" with "unsubscribed"; false records
     * "1", a purchase event with the fixed currency string "BDT" and the model's price, and two ad
     * events, the second suffixed with the package id, so package "p1" gives
     * "Ad_Subscription_Success_p1".
     */
    private void trackSubscriptionAnalytics(boolean isSubscribed) {
        if (isSubscribed) {
            BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "0",
                    subscriptionModel.getPackageId(), "unsubscribed");
        } else {
            BackgroundRequests.getInstance().putSubscriptionAnalytics(getApplicationContext(), "1",
                    subscriptionModel.getPackageId(), "subscription-successful");
            AnalyticsUtils.getInstance(getApplicationContext()).trackSubscriptionSuccess(myId,subscriptionModel.getPackageId(),"BDT",subscriptionModel.getPrice());
            AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Subscription_Success",myId,"Subscription Successful, " + subscriptionModel.getPackageId());
            AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Subscription_Success_" + subscriptionModel.getPackageId(),myId,"Subscription Successful, " + subscriptionModel.getPackageId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back button enabled in initView closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The user-status sync is queued before super.onDestroy while the application context is
        // still at hand.
        BackgroundRequests.getInstance().syncUserStatus( getApplicationContext(), myId );
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the WAP, SMS and billing screens, so the
        // list is refetched; the loading flag skips this if a fetch is already in flight.
        loadData( true );
    }
}

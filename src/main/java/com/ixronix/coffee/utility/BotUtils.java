/*
 * Inserts placeholder profiles into a list of user profiles before it is shown, guarded by a
 * stored flag so that later calls add nothing. addBot picks which sets of three apply from the
 * stored interest setting and a campaign flag, and addMessagingUser places each profile at a
 * random index within a given range. When the campaign set applies, addBot also queues one message
 * through the API client. The list passed in is changed in place and returned.
 */
package com.ixronix.coffee.utility;

import android.content.Context;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.loader.ReactionDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.messaging.MessageParser;
import com.ixronix.coffee.messaging.MessageSender;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.ReactionDbModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BotUtils {

    public static ArrayList<UserModel>addBot(Context context, ArrayList<UserModel> userModels, String phone){
        // isShown is read once, so both blocks below test the value from before this call and can
        // both run in the same call even though the first block sets the flag.
        boolean isShown=AppPreference.getInstance(context).getBoolean("bot_shown");
        String key="";

        String interestedIn= AppPreference.getInstance(context).getString("interested_in");
        if(!isShown&&interestedIn.equals("female")){
            // The ranges 1-5, 11-15 and 21-25 keep these profiles apart and off index 0, and each
            // range applies to the list as already grown by the earlier inserts.
            key="100000000000001";
            addMessagingUser(context, key,"Anika","+8801000000001","1000000001",
                    "https://media.example/commons/avaters/100000000000001_1570035803_avater_0.jpg",
                    "topic_100000000000001",1,5,userModels,phone,true);
            key="8801000000002";
            addMessagingUser(context, key,"Sadia Karim","+8801000000002","1000000002",
                    "https://media.example/commons/avaters/8801000000002_1575563534_avater_0.jpg",
                    "topic_8801000000002",11,15,userModels,phone,true);
            key="100000000000003";
            addMessagingUser(context, key,"Tania","+8801000000003","1000000003",
                    "https://media.example/commons/avaters/100000000000003_1575221202_avater_0.jpg",
                    "topic_100000000000003",21,25,userModels,phone,true);
            // The flag is set even if the list was too short for any profile to be inserted.
            AppPreference.getInstance(context).setBoolean("bot_shown",true);
        }

        boolean isCampaign  =AppPreference.getInstance(context).getBoolean("campaign_running");
        if(!isShown&&isCampaign){

            // These take 6-10, 16-20 and 26-30, between the first set's ranges, and pass addDB
            // false so no reaction is stored for them.
            key="8801000000004";
            addMessagingUser(context, key,"Coffee Adda Gift","+8801000000004","1000000004",
                    "https://media.example/commons/avaters/giftmask.jpg",
                    "topic_8801000000004",6,10,userModels,phone,false);
            key="8801000000005";
            addMessagingUser(context, key,"Coffee Adda Gift","+8801000000005","1000000005",
                    "https://media.example/commons/avaters/giftsatizer.jpg",
                    "topic_8801000000005",16,20,userModels,phone,false);
            key="100000000000006";
            addMessagingUser(context, key,"Coffee Adda Gift","+8801000000006","1000000006",
                    "https://media.example/commons/avaters/giftbook.jpg",
                    "topic_100000000000006",26,30,userModels,phone,false);
            // The message is sent under the account's own message key, while its sender fields and
            // topic are those of the first campaign profile.
            UserModel myself=MyProfileInfo.getMyProfile(context);
            MessageModel messageModel;
            String topic="topic_8801000000004";

            String text="Swipe Right! Be Engaged and Win a Gift!\n\n" +
                    "Find Coffee Adda gift card (Books, Hand Sanitizers, Masks and many more) in your nearby user list. " +
                    "Swipe right to gift card and ensure that you are using Coffee Adda more than anyone else.\n\n" +
                    "Swipe more, get matched as much as you can and chat with them all day long and ensure your free gift!\n\n" +

                    "Instructions to win:\n" +
                    "1) Create profile with real name and gender.\n" +
                    "2) Upload your real photo with face.\n" +
                    "3) Complete your profile with all the profile information.\n" +
                    "4) Find gift item from nearby user list and swipe right.\n" +
                    "5) Get matched and chat with them.\n" +
                    "6) Use Coffee Adda more than anyone else.";
            String url="https://media.example/commons/avaters/giftmask.jpg";

            messageModel=new MessageModel("8801000000004","Coffee Adda Gift",url,AppConstants.TEXT,"android",
                    topic,text,
                    AppConstants.OUTGOING,AppConstants.SENDING, MessageSender.getTimestamp());

            String prepared=MessageParser.getSendMessage(messageModel);
            Call<BasicResponse> callFeedback = ApiClient.getClient().sendMessage(prepared, myself.getMessageKey(), AppSecret.getAppSecretKey(context));
            // The send is queued, so addBot returns before it completes, and both callbacks are
            // empty, so its outcome is not read.
            callFeedback.enqueue(new Callback<BasicResponse>() {
                @Override
                public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                }

                @Override
                public void onFailure(Call<BasicResponse> call, Throwable t) {
                }
            });




            AppPreference.getInstance(context).setBoolean("bot_shown",true);
        }



        return userModels;
    }

    private static void addMessagingUser(Context context,String campaignPhone,String name,String campaignLogin,String campaignLoginLocal,String url,String thread, int min, int max, ArrayList<UserModel> userModels, String phone,boolean addDB){
        // p runs from min to max inclusive: Math.random() lies in [0,1), so with min 1 and max 5
        // the value lies in [1,6) and the cast truncates it to 1 through 5.
        int p=(int)(Math.random()*(max-min+1)+min);
        // Only a list longer than p gets the profile, so p is always a position inside it;
        // otherwise nothing happens.
        if(userModels.size()>p){
            UserModel userModel=new UserModel(campaignPhone,name,campaignLogin,campaignLoginLocal,
                    "",url,
                    "female","19","1999-11-26","1",
                    "Dhaka, Bangladesh",
                    "Dhaka","23.78","90.43",
                    "Hi...","Student","","","0","0","bot","android",thread);
            userModel.setDistance("5");
            // Each inserted profile gets distance 5, the current time as its last activity, and
            // its avatar url as its only photo.
            userModel.setLastActive(Utils.getToday("yyyy-MM-dd HH:mm:ss"));
                        ArrayList<ProfilePhotoModel> profilePhotoModels=new ArrayList<>();
            ProfilePhotoModel profileModel=new ProfilePhotoModel("1",url);
            profilePhotoModels.add(profileModel);

            userModel.setPhotos(profilePhotoModels);

            userModels.add(p,userModel);

            if(addDB){
                // The like reaction pairs the profile key with phone, is stamped in epoch
                // milliseconds, and is passed to ReactionDataLoader together with 7.
                ReactionDbModel reactionDbModel=new ReactionDbModel(campaignPhone,phone, AppConstants.REACTION_LIKE,System.currentTimeMillis());
                new ReactionDataLoader(context).execute(7,reactionDbModel);
            }
        }
    }
}

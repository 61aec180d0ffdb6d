/*
 * Converts chat messages between MessageModel and the JSON string that travels in push payloads
 * and in send requests. getSendMessage writes all seven keys and turns null text fields into empty
 * strings. getReceivedMessage reads those keys back, treating each missing key as null, or as 0
 * for the type. Both methods return null instead of throwing when JSON parsing or building fails,
 * so callers must check for null.
 */
package com.ixronix.coffee.messaging;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.model.MessageModel;

import org.json.JSONObject;

public class MessageParser {

    /**
     * These key names are the wire format shared by both directions; renaming one means incoming
     * payloads no longer fill the matching field.
     */
    private static final String KEY_USER_ID         = "userId";
    private static final String KEY_NAME            = "name";
    private static final String KEY_PROFILE_PIC     = "profilePic";
    private static final String KEY_TYPE            = "type";
    private static final String KEY_OS              = "os";
    private static final String KEY_PUSH_TOPIC      = "pushTopic";
    private static final String KEY_MESSAGE         = "message";

    /**
     * Returns null for null input or malformed JSON, and also when the type value is not an
     * integer, because getInt throws and the catch swallows it.
     */
    public static MessageModel getReceivedMessage(String data){
        if(data != null){
            try{
                JSONObject jsonObject = new JSONObject(data);
                String userId = jsonObject.has(KEY_USER_ID) ? jsonObject.getString(KEY_USER_ID) : null;
                String name = jsonObject.has(KEY_NAME) ? jsonObject.getString(KEY_NAME) : null;
                String profilePic = jsonObject.has(KEY_PROFILE_PIC) ? jsonObject.getString(KEY_PROFILE_PIC) : null;
                // A payload with no type gives 0, which the receiver then compares against its
                // command and content type constants.
                int type = jsonObject.has(KEY_TYPE) ? jsonObject.getInt(KEY_TYPE) : 0;
                String os = jsonObject.has(KEY_OS) ? jsonObject.getString(KEY_OS) : null;
                String pushTopic = jsonObject.has(KEY_PUSH_TOPIC) ? jsonObject.getString(KEY_PUSH_TOPIC) : null;
                String message = jsonObject.has(KEY_MESSAGE) ? jsonObject.getString(KEY_MESSAGE) : null;
                // The time comes from this device at parse time, not from the payload, so the
                // stored time is when the message arrived here.
                long time = MessageSender.getTimestamp();

                // Every parsed message is marked incoming with received status, whoever sent it.
                return new MessageModel(userId, name, profilePic, type, os, pushTopic, message, AppConstants.INCOMING, AppConstants.RECEIVED, time);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getSendMessage(MessageModel model){
        String userId = model.getUserId();
        String name = model.getName();
        String profilePic = model.getProfilePic();
        String os = model.getOs();
        String pushTopic = model.getPushTopic();
        String message = model.getMessage();
        int type = model.getType();

        // Replacing nulls keeps every key present in the output; after a round trip a null field
        // comes back as an empty string, not as null.
        if(userId == null){
            userId = "";
        }

        if(name == null){
            name = "";
        }

        if(profilePic == null){
            profilePic = "";
        }

        if(os == null){
            os = "";
        }

        if(pushTopic == null){
            pushTopic = "";
        }

        if(message == null){
            message = "";
        }

        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_USER_ID, userId);
            jsonObject.put(KEY_NAME, name);
            jsonObject.put(KEY_PROFILE_PIC, profilePic);
            // The type is a primitive int, so it is written as is, with no null handling.
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_OS, os);
            jsonObject.put(KEY_PUSH_TOPIC, pushTopic);
            jsonObject.put(KEY_MESSAGE, message);

            return jsonObject.toString();

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}

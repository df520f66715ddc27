/*
 * Models a chat message parsed from server JSON, with the sender's profile nested under "author".
 * The deserializer requires id, author_id, recipient_id, message and date_created and throws if
 * any of them is missing or null. The image and author keys may be absent.
 */
package com.app.aknekutan.models;

import com.app.aknekutan.utils.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import timber.log.Timber;

public class Message {

    private int id;

    @SerializedName("author_id")
    private int authorId;

    @SerializedName("recipient_id")
    private int recipientId;

    private String message;

    @SerializedName("image")
    private String imageUrl;

    /**
     * Stored as the server's int flag. The getter treats only 1 as unread, so any other value
     * reads as read, and the setter writes back 1 or 0.
     */
    @SerializedName("unread")
    private int isMessageNotRead;

    @SerializedName("date_created")
    private long dateCreated;

    @SerializedName("author")
    private Profile user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public int getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(int recipientId) {
        this.recipientId = recipientId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getIsMessageNotRead() {
        return isMessageNotRead == 1;
    }

    public void setIsMessageNotRead(boolean isMessageNotRead) {
        this.isMessageNotRead = isMessageNotRead ? 1 : 0;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Profile getUser() {
        return user;
    }

    public void setUser(Profile user) {
        this.user = user;
    }

    public static class MessageJsonDeserializer implements JsonDeserializer<Message>{

        @Override
        public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            Message message = new Message();
            // These reads go straight through get, so a missing key throws NullPointerException
            // and aborts the whole message.
            message.id = jsonObject.get("id").getAsInt();
            message.authorId = jsonObject.get("author_id").getAsInt();
            message.recipientId = jsonObject.get("recipient_id").getAsInt();
            message.message = jsonObject.get("message").getAsString();
            message.imageUrl = JsonUtil.getString(jsonObject, "image");
            // Converts seconds to milliseconds, e.g. 1000 becomes 1000000.
            message.dateCreated = jsonObject.get("date_created").getAsLong() * 1000L;

            try {
                // When "author" is absent, authorObj is null and toString throws. That case, or a
                // value that is not an object, is caught and logged, which leaves user null while
                // the rest of the message is kept.
                JsonObject authorObj = jsonObject.getAsJsonObject("author");
                message.user = new Gson().fromJson(authorObj.toString(), Profile.class);
            }catch (Exception e){
                Timber.e(e);
            }

            return message;
        }
    }
}

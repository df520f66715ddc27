/*
 * Represents one lab analysis record that ORMLite stores as a row, Android passes between
 * components as a Parcelable, and the nested deserializer builds from server JSON. The
 * deserializer fills the server fields and scales the two timestamps from seconds to milliseconds.
 * The database layer adds its own generated key. The parcel methods copy every field except that
 * key, in one fixed order.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.aknekutan.utils.JsonUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

@DatabaseTable(tableName = "Analysis")
public class Analysis implements Parcelable {

    /**
     * Local primary key that ORMLite assigns on insert; it is separate from the server id and is
     * not written to the parcel, so an instance rebuilt from a Parcel has _id 0.
     */
    @DatabaseField(generatedId = true)
    private long _id;

    @DatabaseField
    private int id;

    @DatabaseField
    private String title;

    /**
     * Held in milliseconds: the deserializer multiplies the JSON value by 1000.
     */
    @DatabaseField
    private long date;

    @DatabaseField
    private String alt;

    @DatabaseField
    private String ast;

    @DatabaseField
    private String triglycerides;

    @DatabaseField
    private String bilirubin;

    @DatabaseField
    private String phosphatase;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    @SerializedName("param_name")
    private String paramName;

    @DatabaseField
    @SerializedName("param_value")
    private String paramValue;

    @DatabaseField
    @SerializedName("date_created")
    private long dateCreated;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private Analysis(Parcel in) {
        id = in.readInt();
        title = in.readString();
        date = in.readLong();
        alt = in.readString();
        ast = in.readString();
        triglycerides = in.readString();
        bilirubin = in.readString();
        phosphatase = in.readString();
        imageUrl = in.readString();
        paramName = in.readString();
        paramValue = in.readString();
        dateCreated = in.readLong();
    }

    public Analysis() {
    }

    public long get_Id() {
        return _id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public String getAlt() {
        return alt;
    }

    public String getAst() {
        return ast;
    }

    public String getTriglycerides() {
        return triglycerides;
    }

    public String getBilirubin() {
        return bilirubin;
    }

    public String getPhosphatase() {
        return phosphatase;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setAst(String ast) {
        this.ast = ast;
    }

    public void setTriglycerides(String triglycerides) {
        this.triglycerides = triglycerides;
    }

    public void setBilirubin(String bilirubin) {
        this.bilirubin = bilirubin;
    }

    public void setPhosphatase(String phosphatase) {
        this.phosphatase = phosphatase;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeLong(date);
        dest.writeString(alt);
        dest.writeString(ast);
        dest.writeString(triglycerides);
        dest.writeString(bilirubin);
        dest.writeString(phosphatase);
        dest.writeString(imageUrl);
        dest.writeString(paramName);
        dest.writeString(paramValue);
        dest.writeLong(dateCreated);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static final Creator<Analysis> CREATOR = new Creator<Analysis>() {
        @Override
        public Analysis createFromParcel(Parcel in) {
            return new Analysis(in);
        }

        @Override
        public Analysis[] newArray(int size) {
            return new Analysis[size];
        }
    };


    /**
     * Builds an Analysis from one JSON object; Gson uses it only when it is registered for the
     * Analysis type.
     */
    public static class AnalysisJsonDeserializer implements JsonDeserializer<Analysis> {

        @Override
        public Analysis deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Throws IllegalStateException if the element is not a JSON object.
            JsonObject jsonObject = json.getAsJsonObject();

            Analysis analysis = new Analysis();
            analysis.id = JsonUtil.getInt(jsonObject, "id");
            analysis.title = JsonUtil.getString(jsonObject, "title");
            // Converts seconds to milliseconds, e.g. 1500000000 becomes 1500000000000; the L
            // suffix keeps the product in long arithmetic.
            analysis.date = JsonUtil.getLong(jsonObject, "date") * 1000L;
            analysis.alt = JsonUtil.getString(jsonObject, "alt");
            analysis.ast = JsonUtil.getString(jsonObject, "ast");
            analysis.triglycerides = JsonUtil.getString(jsonObject, "triglycerides");
            analysis.bilirubin = JsonUtil.getString(jsonObject, "bilirubin");
            analysis.phosphatase = JsonUtil.getString(jsonObject, "phosphatase");
            analysis.paramName = JsonUtil.getString(jsonObject, "param_name");
            analysis.paramValue = JsonUtil.getString(jsonObject, "param_value");
            // Unlike the JsonUtil reads above, these two keys are read directly. A missing key
            // makes get return null and the call throw NullPointerException, and a JSON null makes
            // getAsLong or getAsString throw as well.
            analysis.dateCreated = jsonObject.get("date_created").getAsLong() * 1000L;
            analysis.imageUrl = jsonObject.get("imageUrl").getAsString();

            return analysis;
        }
    }
}

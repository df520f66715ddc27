/*
 * Models a doctor profile read from server JSON, with a hand-written deserializer that tolerates
 * missing or wrongly typed fields and a validator that checks the result before use. The
 * deserializer reads scalar fields through helpers that log the error and fall back to "" or 0. It
 * parses the nested city and works list with a fresh Gson and keeps workplaces a list in every
 * case. DoctorValidator then checks names, city title and workplaces in that order and keeps the
 * message for the first rule that fails.
 */
package com.app.aknekutan.models;

import android.content.Context;

import com.app.aknekutan.R;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Doctor {

    private int id;

    @SerializedName("lastname")
    private String lastName;

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("middlename")
    private String middleName;

    @SerializedName("city_id")
    private int cityId;

    /**
     * Starts as an empty list so setWorkplace can append; the custom deserializer keeps it a list
     * when "works" is absent or null.
     */
    @SerializedName("works")
    private List<Workplace> workplaces = new ArrayList<>();

    private City city;

    private String phone;

    @SerializedName("user_id")
    private int userId;

    private String avatarUrl;

    /**
     * Kept as the raw int from JSON with no unit conversion; it is 0 when the key is missing or
     * not a number.
     */
    @SerializedName("date_created")
    private int dateCreated;

    @SerializedName("date_modified")
    private int dateModified;

    @SerializedName("email")
    private String email;

    @SerializedName("creator_id")
    private int creatorId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public List<Workplace> getWorkplaces() {
        return workplaces;
    }

    /**
     * Appends rather than replaces: each call adds one Workplace with only its title set, so two
     * calls with the same title give two entries.
     */
    public void setWorkplace(String title) {
        Workplace workplace = new Workplace();
        workplace.setTitle(title);
        this.workplaces.add(workplace);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Joins last, first and middle names, skipping any that are null, empty or the literal text
     * "nil". The last and first names each carry a trailing space, so lastName "A", firstName
     * "nil" and middleName "" yield "A ", with the space kept.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();

        if (lastName != null && !lastName.isEmpty() && !lastName.equals("nil"))
            builder.append(lastName).append(" ");

        if (firstName != null && !firstName.isEmpty() && !firstName.equals("nil"))
            builder.append(firstName).append(" ");

        if (middleName != null && !middleName.isEmpty() && !middleName.equals("nil"))
            builder.append(middleName);

        return builder.toString();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(int dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getDateModified() {
        return dateModified;
    }

    public void setDateModified(int dateModified) {
        this.dateModified = dateModified;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public static class DoctorJsonDeserializer implements JsonDeserializer<Doctor> {

        @Override
        public Doctor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            Doctor doctor = new Doctor();
            // getInt and getString catch any failure, including a missing key, log it and return 0
            // or "", so these fields are never null after deserialization.
            doctor.id = getInt(jsonObject, "id");
            doctor.firstName = getString(jsonObject,"firstname");
            doctor.lastName = getString(jsonObject, "lastname");
            doctor.middleName = getString(jsonObject,"middlename");
            doctor.cityId = getInt(jsonObject, "city_id");
            doctor.phone = getString(jsonObject, "phone");
            doctor.email = getString(jsonObject, "email");
            doctor.creatorId = getInt(jsonObject, "creator_id");

            // An absent "city" gives a null element, for which Gson returns null. A value that is
            // not an object throws ClassCastException, which is logged here and leaves city null.
            try {
                JsonElement cityObj = jsonObject.getAsJsonObject("city");
                doctor.city = new Gson().fromJson(cityObj, City.class);
            }catch (Exception e){
                Timber.e(e);
            }

            Type listType = new TypeToken<List<Workplace>>(){}.getType();
            // If "works" is absent or null, Gson yields null, and workplaces stays the empty list;
            // DoctorValidator rejects an empty list.
            List<Workplace> workplaces = new Gson().fromJson(jsonObject.get("works"), listType);
            if (workplaces != null) doctor.workplaces = workplaces;

            doctor.avatarUrl = getString(jsonObject, "avatarUrl");
            doctor.dateCreated = getInt(jsonObject, "date_created");
            doctor.dateModified = getInt(jsonObject,"date_modified");
            doctor.userId = getInt(jsonObject, "user_id");

            return doctor;
        }

        /**
         * Also covers a JSON null value, since getAsString on JsonNull throws; the empty string
         * lets the validator reject the name through isEmpty.
         */
        private String getString(JsonObject obj, String name){
            try {
                return obj.get(name).getAsString();
            }catch (Exception e){
                Timber.e(e);
                return "";
            }
        }

        /**
         * Returns 0 for a missing, null or non-numeric value, so a failure cannot be told apart
         * from a real zero.
         */
        private int getInt(JsonObject obj, String name){
            try {
                return obj.get(name).getAsInt();
            } catch (Exception e) {
                Timber.e(e);
                return 0;
            }
        }
    }

    /**
     * Holds a Context only to load the localized error text. Create one per Doctor and call
     * isValid before getErrorMessage, which stays null until a check fails.
     */
    public static class DoctorValidator{

        private Context context;

        private Doctor doctor;

        private String errorMessage;

        public DoctorValidator(Context context, Doctor doctor){
            this.context = context;
            this.doctor = doctor;
        }

        /**
         * Stops at the first failing rule, so errorMessage names only that problem. All three
         * names must be non-null and non-empty; unlike in getFullName, the text "nil" passes here.
         */
        public boolean isValid(){
            if (!(doctor.firstName != null && doctor.lastName != null && doctor.middleName != null &&
                    !doctor.firstName.isEmpty() && !doctor.lastName.isEmpty() && !doctor.middleName.isEmpty())){

                errorMessage = context.getString(R.string.fill_names2);
                return false;
            }

            // A null city passes this check; only a city object whose title is empty fails.
            if (doctor.city != null && doctor.city.getTitle().isEmpty()){
                errorMessage = context.getString(R.string.choose_city);
                return false;
            }

            if (!(doctor.workplaces != null && !doctor.workplaces.isEmpty())){
                errorMessage = context.getString(R.string.choose_workplace);
                return false;
            }

            return true;
        }

        public String getErrorMessage(){
            return errorMessage;
        }
    }

    /**
     * Calls workplaces.size() directly, relying on the list never being null; city details are
     * appended only when a city was parsed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("lastName: ").append(lastName)
                .append(", firstName: ").append(firstName)
                .append(", middleName: ").append(middleName)
                .append(", workplaces size: ").append(workplaces.size())
                .append(", phone: ").append(phone)
                .append(", userId: ").append(userId);

        if (city != null){
            builder.append(" cityId: ").append(city.getId()).append(", city: ").append(city.getTitle());
        }
        return builder.toString();
    }
}

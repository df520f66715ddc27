/*
 * Holds the patient's personal and treatment data; Gson maps the server's lower-case keys onto the
 * fields through @SerializedName. Most fields have setters, but doctorStatus, courseStatus and
 * avatarUrl are only read, so they change only when a new copy is deserialized.
 */
package com.app.aknekutan.models;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's profile (also the author of a chat message); cached as JSON.
 */
public class Profile {

    @SerializedName("lastname")
    private String lastName;

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("middlename")
    private String middleName;

    @SerializedName("gender_id")
    private int genderId;

    private int weight;

    private int age;

    @SerializedName("doctor_id")
    private int doctorId;

    /**
     * 1 once the chosen doctor has approved the patient.
     */
    @SerializedName("doctor_status")
    private int doctorStatus;

    /**
     * 3 once the course is finished.
     */
    @SerializedName("course_status")
    private int courseStatus;

    /**
     * Starts as an empty string. Gson builds the object through the no-argument constructor, so
     * JSON without a phone key still leaves "" rather than null.
     */
    private String phone = "";

    private String email;

    private Severity severity;

    private String avatarUrl;

    public Profile() {
    }

    /**
     * All other int fields stay 0, and every reference field but phone stays null.
     */
    public Profile(int genderId) {
        this.genderId = genderId;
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

    /**
     * "Last First Middle", leaving out the parts that are not set.
     */
    public String getFullName() {
        // A space goes in only when the builder already holds text, so no space leads, trails or
        // doubles. For example, lastName "Иванова", firstName "Анна" and middleName null give
        // "Иванова Анна"; all three unset give "".
        StringBuilder fullName = new StringBuilder();
        for (String part : new String[]{lastName, firstName, middleName}) {
            if (part != null && !part.isEmpty()) {
                if (fullName.length() > 0) {
                    fullName.append(' ');
                }
                fullName.append(part);
            }
        }
        return fullName.toString();
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getDoctorStatus() {
        return doctorStatus;
    }

    public int getCourseStatus() {
        return courseStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}

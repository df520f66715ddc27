/*
 * Holds a treatment course as Gson parses it: pill counts for two strengths, two notification
 * texts with optional times, manual start data, and a nested block of server-calculated figures.
 * The dosage and day getters read through to that nested block, so it must be filled before they
 * are called.
 */
package com.app.aknekutan.models;

import com.google.gson.annotations.SerializedName;

public class Course {

    private int id;

    @SerializedName("count_16mg")
    private int pillsCount16Mg;

    @SerializedName("count_8mg")
    private int pillsCount8Mg;

    @SerializedName("notify1")
    private String firstNotify;

    @SerializedName("notify2")
    private String secondNotify;

    /**
     * Boxed Long, so a missing or null time stays null rather than becoming 0; callers must check
     * before unboxing.
     */
    @SerializedName("notify1_time")
    private Long firstNotifyTime;

    @SerializedName("notify2_time")
    private Long secondNotifyTime;

    @SerializedName("date_created")
    private long dateCreated;

    /**
     * Has no SerializedName, so Gson binds it under its field name. If the JSON lacks it, the
     * field stays null and every getter or setter that goes through it throws
     * NullPointerException.
     */
    private Calculated calculated;

    @SerializedName("date_start_manual")
    private long dateStartManual;

    @SerializedName("accumulated_manual")
    private int accumulatedManual;


    public String getFirstNotify() {
        return firstNotify;
    }

    public void setFirstNotify(String firstNotify) {
        this.firstNotify = firstNotify;
    }

    public Long getFirstNotifyTime() {
        return firstNotifyTime;
    }

    public void setFirstNotifyTime(Long firstNotifyTime) {
        this.firstNotifyTime = firstNotifyTime;
    }

    public String getSecondNotify() {
        return secondNotify;
    }

    public void setSecondNotify(String secondNotify) {
        this.secondNotify = secondNotify;
    }

    public Long getSecondNotifyTime() {
        return secondNotifyTime;
    }

    public void setSecondNotifyTime(Long secondNotifyTime) {
        this.secondNotifyTime = secondNotifyTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPillsCount8Mg() {
        return pillsCount8Mg;
    }

    public void setPillsCount8Mg(int pillsCount8Mg) {
        this.pillsCount8Mg = pillsCount8Mg;
    }

    public int getPillsCount16Mg() {
        return pillsCount16Mg;
    }

    public void setPillsCount16Mg(int pillsCount16Mg) {
        this.pillsCount16Mg = pillsCount16Mg;
    }

    public float getDailyDosage() {
        return calculated.dailyDosage;
    }

    public int getDurationDays() {
        return calculated.durationDays;
    }

    public float getSavedDosage() {
        return calculated.savedDosage;
    }

    /**
     * This and the other calculated setters change only this local copy of the figures; nothing
     * here recomputes related values such as leftDays.
     */
    public void setSavedDosage(float savedDosage) {
        this.calculated.savedDosage = savedDosage;
    }

    public int getLeftDays() {
        return calculated.leftDays;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getCourseDay() {
        return calculated.courseDay;
    }

    public void setCourseDay(int courseDay) {
        this.calculated.courseDay = courseDay;
    }

    public int getCourseDose() {
        return calculated.courseDose;
    }

    public void setCourseDose(int courseDose) {
        this.calculated.courseDose = courseDose;
    }

    public long getDateStartManual() {
        return dateStartManual;
    }

    public int getAccumulatedManual() {
        return accumulatedManual;
    }

    /**
     * Server-calculated figures whose JSON keys differ from the Java names, e.g. collected_dose
     * maps to savedDosage and current_day maps to courseDay.
     */
    private static class Calculated {

        @SerializedName("course_dose")
        int courseDose;

        @SerializedName("current_day")
        int courseDay;

        @SerializedName("daily_dose")
        float dailyDosage;

        @SerializedName("collected_dose")
        float savedDosage;

        @SerializedName("duration")
        int durationDays;

        @SerializedName("left_days")
        int leftDays;
    }
}

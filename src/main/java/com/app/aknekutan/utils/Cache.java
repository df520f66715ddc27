/*
 * Keeps the app's cached state in Preferences_. The password and the timeline and chat JSON are
 * stored as plain strings; the user, profile, course and doctor objects are serialized with Gson.
 * An empty string means nothing is cached, so the object getters return null for it, and
 * removeCourse and clear write empty strings. A static helper also names new camera image files by
 * timestamp.
 */
package com.app.aknekutan.utils;

import android.content.Context;
import android.os.Environment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.google.gson.Gson;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class Cache {

  private Preferences_ preferences;


  // Image filename: dd_MM_yyyy_HH_mm_ss.jpg
  public static File createImageFile(Context context) {
    // Points into the app's external DCIM folder. The file is only named, not created on disk, and
    // two calls within the same second produce the same name.
    File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
    String timeStamp = DateTimeFormat.forPattern("dd_MM_yyyy_HH_mm_ss").
        print(DateTime.now());
    String imageFileName = timeStamp + ".jpg";
    File f = new File(storageDir, imageFileName);
    Timber.i("Created image file: %s", f.getPath());
    return f;
  }


  public Cache(Preferences_ preferences) {
    this.preferences = preferences;
  }

  public String getPassword() {
    return preferences.password().get();
  }

  /**
   * Stored as given; clear resets it to an empty string.
   */
  public void savePassword(String password) {
    preferences.edit().password().put(password).apply();
  }

  /**
   * The timeline and chat JSON are stored and returned as unparsed text.
   */
  public void saveTimelineJson(String json) {
    preferences.edit().cachedTimelineJson().put(json).apply();
  }

  public String getTimelineJson() {
    return preferences.cachedTimelineJson().get();
  }

  public void saveChatJson(String json) {
    preferences.edit().cachedChatJson().put(json).apply();
  }

  public String getChatJson() {
    return preferences.cachedChatJson().get();
  }


  //USER

  public void saveUser(User user) {
    // A fresh Gson serializes the whole object with default field mapping and overwrites the
    // previously cached user.
    Gson gson = new Gson();
    String jsonUser = gson.toJson(user);
    preferences.edit().cachedUser().put(jsonUser).apply();
  }

  public User getUser() {
    Gson gson = new Gson();
    String jsonUser = preferences.cachedUser().get();
    // An empty string means no cached user, so null is returned without asking Gson to parse it;
    // the other getters follow the same rule.
    if (jsonUser.isEmpty()) return null;
    return gson.fromJson(jsonUser, User.class);
  }


  //PROFILE

  public void saveProfile(Profile profile) {
    Gson gson = new Gson();
    String jsonProfile = gson.toJson(profile);
    preferences.edit().cachedProfile().put(jsonProfile).apply();
  }

  public Profile getProfile() {
    Gson gson = new Gson();
    String jsonProfile = preferences.cachedProfile().get();
    if (jsonProfile.isEmpty()) return null;
    return gson.fromJson(jsonProfile, Profile.class);
  }


  //COURSE

  public void saveCourse(Course course) {
    Gson gson = new Gson();
    String jsonCourse = gson.toJson(course);
    preferences.edit().cachedCourse().put(jsonCourse).apply();
  }

  public Course getCourse() {
    Gson gson = new Gson();
    String jsonCourse = preferences.cachedCourse().get();
    if (jsonCourse.isEmpty()) return null;
    return gson.fromJson(jsonCourse, Course.class);
  }

  /**
   * Writing an empty string makes getCourse return null afterwards.
   */
  public void removeCourse() {
    preferences.edit().cachedCourse().put("").apply();
  }


  //DOCTOR

  public void saveDoctor(Doctor doctor) {
    Gson gson = new Gson();
    String jsonDoctor = gson.toJson(doctor);
    preferences.edit().cachedDoctor().put(jsonDoctor).apply();
  }

  public Doctor getDoctor() {
    Gson gson = new Gson();
    String jsonDoctor = preferences.cachedDoctor().get();
    if (jsonDoctor.isEmpty()) return null;
    return gson.fromJson(jsonDoctor, Doctor.class);
  }

  public void newMessageCount(Integer messages) {
    preferences.edit().newMessagesCount().put(messages).apply();
  }

  /**
   * Resets eight entries to empty strings, each with its own apply: the password, the four cached
   * objects, the avatar path and both JSON caches. The object getters then return null.
   */
  public void clear() {
    preferences.edit().password().put("").apply();
    preferences.edit().cachedUser().put("").apply();
    preferences.edit().cachedProfile().put("").apply();
    preferences.edit().cachedDoctor().put("").apply();
    preferences.edit().cachedCourse().put("").apply();
    preferences.edit().cachedAvatarPath().put("").apply();
    preferences.edit().cachedTimelineJson().put("").apply();
    preferences.edit().cachedChatJson().put("").apply();
  }


}

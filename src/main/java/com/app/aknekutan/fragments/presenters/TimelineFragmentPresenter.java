/*
 * Drives the timeline screen: it checks the profile's course status, fetches the course, then
 * loads the timeline page by page. create() sends the profile and course requests together, and
 * the course reply, success or failure, goes on to the timeline request, so the timeline never
 * loads before the course request answers. timelinePage and previousTimelinePage are shared by
 * every timeline call and advance only on a non-empty page. When the timeline fails with a
 * message, items parsed from the cached timeline JSON are shown instead.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.TimelineItem;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetCourseRequest;
import com.app.aknekutan.network.requests.GetProfileRequest;
import com.app.aknekutan.network.requests.GetTimelineRequest;
import com.app.aknekutan.pushes.NotificationHelper;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TimelineFragmentPresenter implements Presenter {

    public interface View {

        boolean isReady();

        void showTimeline(List<TimelineItem> timelineItems, int page);

        void showCachedItems(List<TimelineItem> timeline);

        void showLoading();

        void hideLoading();

        void showToastMessage(String errorMessage);

        void showBlockScreen();

        void hideBlockScreen();

        void showCourseCompleteDialog();
    }

    private Context context;
    private View view;
    private Preferences_ preferences;
    private Cache cache;
    /**
     * Page to request next; starts at 1 and advances by one after each non-empty page.
     */
    private int timelinePage;
    /**
     * Page that last returned items; 0 means none yet, so the first request for page 1 goes
     * through.
     */
    private int previousTimelinePage;

    public TimelineFragmentPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
        cache = new Cache(preferences);
        timelinePage = 1;
        previousTimelinePage = 0;
    }

    @Override
    public void create() {

        // Both requests need the cached user's token, so nothing loads without a user.
        if (cache.getUser() != null) {
            doGetProfileRequest();
            doGetCourseRequest();
        }
    }

    private void doGetProfileRequest() {

        new GetProfileRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Profile>() {
            @Override
            public void onSuccess(Profile profile) {
                cache.saveProfile(profile);

                // Status 3 with the survey not yet completed clears the cached course, cancels
                // both drug reminders and shows the completion dialog. Status 3 with the survey
                // completed shows the block screen. Any other status hides it while a course is
                // cached; without one the course request's 404 decides, whichever answers first.
                if (profile.getCourseStatus() == 3) {
                    if (!preferences.isSurveyCompleted().get()) {
                        cache.removeCourse();
                        NotificationHelper notificationHelper = new NotificationHelper(context);
                        notificationHelper.cancelFirstGetDrug();
                        notificationHelper.cancelSecondGetDrug();
                        view.showCourseCompleteDialog();
                    } else {
                        view.showBlockScreen();
                    }
                } else if (cache.getCourse() != null) {
                    view.hideBlockScreen();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        }).execute();
    }

    /**
     * Shows loading, then fetches the course and always moves on to the timeline, whether it
     * succeeded or failed with a message.
     */
    private void doGetCourseRequest() {

        if (view.isReady()) {
            view.showLoading();
        }

        new GetCourseRequest(context, cache.getUser().getAccessToken(), new ResponseCallback<Course>() {
            @Override
            public void onSuccess(Course entry) {

                // The course is cached before the timeline loads, so views reading it from the
                // cache see the new value.
                cache.saveCourse(entry);

                if (cache.getUser() != null) {
                    doGetTimelineRequest();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                if (view.isReady()) {
                    view.hideLoading();
                }

                // A 404 means the user has no course, so the block screen is shown while the
                // timeline still loads below it.
                if (errorCode == 404) {
                    view.showBlockScreen();
                }

                // The user is checked again because it may have been cleared while the request was
                // running.
                if (cache.getUser() != null) {
                    doGetTimelineRequest();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        }).execute();
    }

    public void doGetTimelineRequest() {
        if (previousTimelinePage == timelinePage) {
            return;
        }

        // Requests the current page; callers that page further call this method again after a
        // non-empty page has advanced the counter.
        new GetTimelineRequest(context, cache.getUser().getAccessToken(), timelinePage, new ResponseCallback<List<TimelineItem>>() {
            @Override
            public void onSuccess(List<TimelineItem> timelineItems) {

                if (view.isReady()) {
                    view.hideLoading();
                    // The page number passed is the one the items belong to, since the counter
                    // advances only after this call.
                    view.showTimeline(timelineItems, timelinePage);
                }

                // An empty page leaves both counters unchanged, so the next call asks for the same
                // page again. For example, after pages 1 and 2 return items the counters are
                // previous 2 and next 3.
                if (timelineItems.size() != 0) {
                    previousTimelinePage = timelinePage;
                    ++timelinePage;
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                if (view.isReady()) {
                    view.hideLoading();

                    // The cached JSON is parsed with TimelineItem's own deserializer; Gson returns
                    // null when there is nothing to parse, and the empty-list fallback keeps the
                    // view from getting null.
                    Gson gson = new GsonBuilder().registerTypeAdapter(TimelineItem.class, new TimelineItem.TimelineItemJsonDeserializer()).create();
                    Type type = new TypeToken<List<TimelineItem>>(){}.getType();
                    List<TimelineItem> items = gson.fromJson(cache.getTimelineJson(), type);

                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    view.showCachedItems(items);
                }
            }
        }).execute();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    /**
     * The block screen is hidden first; the course is then refetched, which in turn reloads the
     * timeline from page 1.
     */
    public void onCreateCourseRequest() {

        view.hideBlockScreen();
        // Resetting both counters to 1 and 0 lets the request for page 1 go through again.
        timelinePage = 1;
        previousTimelinePage = 0;

        if (cache.getUser() != null) {
            doGetCourseRequest();
        }
    }
}

/*
 * Base activity that inflates a layout chosen by the subclass, installs the toolbar as the action
 * bar, and turns incoming intents into notification dialogs or listener callbacks. Intents arrive
 * three ways, and all three go to handleIntent: the launching intent in onCreate, onNewIntent, and
 * a broadcast receiver that is registered only between onResume and onPause. handleIntent first
 * rewrites push payloads that carry a customProperty extra into action intents. It then dispatches
 * once on the action and once on a message-type extra, and a preference flag gates each dialog. A
 * listener field receives chat and approval events, and onCreate installs a default one that
 * counts unread messages.
 */
package com.app.aknekutan.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.dialogs.AcceptPurchaseNotificationDialog;
import com.app.aknekutan.dialogs.AcceptPurchaseNotificationDialog_;
import com.app.aknekutan.dialogs.AdviseNotificationDialog;
import com.app.aknekutan.dialogs.AdviseNotificationDialog_;
import com.app.aknekutan.dialogs.AnalysisNotificationDialog;
import com.app.aknekutan.dialogs.AnalysisNotificationDialog_;
import com.app.aknekutan.dialogs.HolidayNotificationDialog;
import com.app.aknekutan.dialogs.HolidayNotificationDialog_;
import com.app.aknekutan.dialogs.PurchaseNotificationDialog;
import com.app.aknekutan.dialogs.PurchaseNotificationDialog_;
import com.app.aknekutan.dialogs.SimpleDrugNotificationDialog;
import com.app.aknekutan.dialogs.SimpleDrugNotificationDialog_;
import com.app.aknekutan.dialogs.VisitNotificationDialog;
import com.app.aknekutan.dialogs.VisitNotificationDialog_;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetProfileRequest;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.PushUtils;

import timber.log.Timber;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Stays null when the layout has no R.id.toolbar view; in that case no support action bar is
     * set.
     */
    protected Toolbar toolbar;

    private Preferences_ preferences;
    /**
     * Receives chat and doctor-approval events from handleIntent. onCreate installs a default
     * listener, and subclasses may replace it through setGcmNotificationListener.
     */
    private GcmNotificationListener gcmNotificationListener;

    /**
     * Handles the same actions as handleIntent while the activity is in the foreground. For an
     * ordered broadcast, abortBroadcast keeps lower-priority receivers from also getting it, so
     * the priority set in onResume decides which receiver handles it.
     */
    private BroadcastReceiver localNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
            abortBroadcast();
        }
    };

    /**
     * Shows focuseIconRid while the view has focus and unfocusIconRid otherwise. A null ImageView
     * is ignored, so callers can pass a view their layout lacks.
     */
    public static void switchIconForFocus(boolean hasFocus, ImageView imageView, int unfocusIconRid, int focuseIconRid) {
        if (imageView == null) return;

        if (hasFocus) imageView.setImageResource(focuseIconRid);
        else imageView.setImageResource(unfocusIconRid);
    }

    /**
     * Layout inflated by onCreate. It must contain an R.id.toolbar view if the subclass wants a
     * support action bar.
     */
    public abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating before the toolbar lookup lets findViewById see the layout, and subclasses
        // that hook setContentView run their view binding here.
        setContentView(getLayoutResource());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
        }

        Timber.d("Created: " + this.getClass().getSimpleName() + ", intent: " + getIntent());

        preferences = new Preferences_(this);

        // Runs before the default listener below is installed and after preferences exist. A
        // launching intent of type messages therefore finds gcmNotificationListener null, and the
        // unread counter is not bumped.
        handleIntent(getIntent());

        setGcmNotificationListener(new GcmNotificationListener() {
            @Override
            public void onChatMessage(String tip) {
                // Read-modify-write of the unread counter: with a stored count of 2, the put
                // stores 3.
                int count = preferences.newMessagesCount().get();
                preferences.edit().newMessagesCount().put(count + 1).apply();
            }

            @Override
            public void onAcceptedByDoctor() {
                // не обрабатывает здесь, а обрабатывает там, где реализован интерфейс
            }
        });
    }

    /**
     * Dispatches in two independent passes, first by action and then by the GCM message-type
     * extra, so one intent can open one dialog from each pass. A null intent, or one that still
     * has no action after push conversion, returns before the message-type pass runs.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // convert GCM action intent
        if (intent.getExtras() != null) {
            // Push payloads are recognized by the customProperty extra. The raw intent is replaced
            // by one built from its extras, so every later lookup reads the rebuilt intent's
            // action and extras.
            String customProperty = intent.getExtras().getString("customProperty", null);
            if (customProperty != null) {
                intent = preparePushIntent(intent, customProperty);
            }
        }

        if (intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "com.app.aknekutan.DOCTOR_VISIT":
                // The visit, purchase and analysis dialogs are skipped while one with the same tag
                // is attached, so repeated deliveries don't stack copies. The pill dialog has no
                // such check.
                if (preferences.notificationVisitEnabled().get() && !isFragmentExist(VisitNotificationDialog.TAG)) {
                    VisitNotificationDialog notificationDialog = VisitNotificationDialog_.builder()
                            .eventDate(intent.getStringExtra("com.app.aknekutan.EVENT_DATE"))
                            .text(intent.getStringExtra("com.app.aknekutan.TEXT"))
                            .build();
                    notificationDialog.show(getSupportFragmentManager(), VisitNotificationDialog.TAG);
                }
                break;
            case "com.app.aknekutan.PILL_NOTIFY":
                if (preferences.notificationReceiveDrugEnabled().get()) {
                    // Course id and position travel as string extras and go to the dialog
                    // unchanged, together with the action itself.
                    String courseId = intent.getStringExtra("com.app.aknekutan.COURSE_ID");
                    String coursePos = intent.getStringExtra("com.app.aknekutan.COURSE_POS");
                    SimpleDrugNotificationDialog simpleDrugNotificationDialog = SimpleDrugNotificationDialog_.builder()
                            .action(action)
                            .coursePos(coursePos)
                            .courseId(courseId)
                            .build();
                    simpleDrugNotificationDialog.show(getSupportFragmentManager(), SimpleDrugNotificationDialog.TAG);
                }
                break;
            case "com.app.aknekutan.PURCHASE":
                if (preferences.notificationBuyDrugEnabled().get() && !isFragmentExist(PurchaseNotificationDialog.TAG)) {
                    PurchaseNotificationDialog purchaseNotificationDialog = PurchaseNotificationDialog_.builder()
                            .text(intent.getStringExtra("com.app.aknekutan.TEXT"))
                            .build();
                    purchaseNotificationDialog.show(getSupportFragmentManager(), PurchaseNotificationDialog.TAG);
                }
                break;
            case "com.app.aknekutan.ANALYSIS":
                if (preferences.notificationAnalysisEnabled().get() && !isFragmentExist(AnalysisNotificationDialog.TAG)) {
                    AnalysisNotificationDialog analysisNotificationDialog = AnalysisNotificationDialog_.builder()
                            .text(intent.getStringExtra("com.app.aknekutan.TEXT"))
                            .build();
                    analysisNotificationDialog.show(getSupportFragmentManager(), AnalysisNotificationDialog.TAG);
                }
                break;
        }

        // Read from the possibly rebuilt intent. The TEXT extra is the description for tip and
        // holiday dialogs and the body text for the visit, purchase and analysis dialogs above.
        String messageType = intent.getStringExtra("com.app.aknekutan.GCM_MESSAGE_TYPE");
        final String title = intent.getStringExtra("com.app.aknekutan.TITLE");
        final String desc = intent.getStringExtra("com.app.aknekutan.TEXT");

        if (messageType == null) {
            return;
        }
        switch (messageType) {
            case "tip":
                if (preferences.notificationHintsEnabled().get()) {
                    AdviseNotificationDialog adviseNotificationDialog = AdviseNotificationDialog_.builder()
                            .title(title)
                            .description(desc)
                            .build();
                    adviseNotificationDialog.show(getSupportFragmentManager(), AdviseNotificationDialog.TAG);
                }
                break;

            case "pack":
                // The pack type reuses the buy-drug preference flag that also gates the purchase
                // dialog.
                if (preferences.notificationBuyDrugEnabled().get() && !isFragmentExist(AcceptPurchaseNotificationDialog.TAG)) {
                    AcceptPurchaseNotificationDialog notificationDialog = AcceptPurchaseNotificationDialog_.builder().build();
                    notificationDialog.show(getSupportFragmentManager(), AcceptPurchaseNotificationDialog.TAG);
                }
                break;

            case "holyday":
                if (preferences.notificationHolidaysEnabled().get() && !isFragmentExist(HolidayNotificationDialog.TAG)) {
                    HolidayNotificationDialog holidayNotificationDialog = HolidayNotificationDialog_.builder()
                            .title(title)
                            .description(desc)
                            .build();
                    holidayNotificationDialog.show(getSupportFragmentManager(), HolidayNotificationDialog.TAG);
                }
                break;

            case "approve":
                // Approval refetches the profile with the cached user's access token. The listener
                // is told only after the new profile is saved, and both failure callbacks leave
                // the cache unchanged.
                final Cache cache = new Cache(preferences);
                GetProfileRequest getProfileRequest = new GetProfileRequest(this, cache.getUser().getAccessToken(),
                        new ResponseCallback<Profile>() {
                            @Override
                            public void onSuccess(Profile responseObject) {
                                cache.saveProfile(responseObject);
                                if (gcmNotificationListener != null) {
                                    Timber.d("ACCEPT at BaseToolbarActivity");
                                    gcmNotificationListener.onAcceptedByDoctor();
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                // ignore
                            }

                            @Override
                            public void onFailure(int code, String errorText) {
                                // ignore
                            }
                        });
                getProfileRequest.execute();
                break;

            case "messages":
                if (gcmNotificationListener != null) {
                    // Forwards the TITLE extra, not TEXT, as the argument of onChatMessage.
                    gcmNotificationListener.onChatMessage(title);
                }
                break;
        }
    }

    /**
     * Copies the push extras into a new action intent through PushUtils. Any missing key is passed
     * as an empty string rather than null.
     */
    private Intent preparePushIntent(Intent intent, String customProperty) {
        String text = intent.getExtras().getString("text", "");
        String title = intent.getExtras().getString("title", "");
        String eventTime = intent.getExtras().getString("event_time", "");
        String courseId = intent.getExtras().getString("course_id", "");
        String pos = intent.getExtras().getString("pos", "");

        return PushUtils.createActionIntent(customProperty, title, text, courseId, pos, eventTime);
    }

    /**
     * True when a fragment with this tag is attached to the support fragment manager; the dispatch
     * uses it to avoid duplicate dialogs.
     */
    private boolean isFragmentExist(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null;
    }

    /**
     * Replaces the whole default listener from onCreate. A subclass that sets its own listener
     * takes over chat counting as well as approval handling.
     */
    public void setGcmNotificationListener(GcmNotificationListener listener) {
        this.gcmNotificationListener = listener;
    }

    /**
     * Sends intents for an already running instance to the same dispatch as onCreate. getIntent()
     * is not updated here, so it still returns the launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("BaseToolbarActivity: onNewIntent - " + intent.toString());
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so the receiver listens only in
        // the foreground, and RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. Several
        // listed actions have no case in the action switch and act only through their message-type
        // extra. Priority 5 orders this receiver against others for the same ordered broadcast,
        // with higher values running first.
        IntentFilter filter = new IntentFilter("com.app.aknekutan.FIRST_DOSAGE");
        filter.addAction("com.app.aknekutan.SECOND_DOSAGE");
        filter.addAction("com.app.aknekutan.DOCTOR_VISIT");
        filter.addAction("com.app.aknekutan.ANALYSIS");
        filter.addAction("com.app.aknekutan.PURCHASE");
        filter.addAction("com.app.aknekutan.ACCEPT_PURCHASE");
        filter.addAction("com.app.aknekutan.TIP");
        filter.addAction("com.app.aknekutan.HOLIDAY");
        filter.addAction("com.app.aknekutan.CHAT_MESSAGE");
        filter.addAction("com.app.aknekutan.ACCEPT_BY_DOCTOR");
        filter.addAction("com.app.aknekutan.PILL_NOTIFY");
        filter.setPriority(5);
        ContextCompat.registerReceiver(this, this.localNotificationsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(localNotificationsReceiver);
    }

    /**
     * handleIntent calls onChatMessage for the messages type with the TITLE extra. It calls
     * onAcceptedByDoctor only after an approve profile refresh succeeds.
     */
    public interface GcmNotificationListener {
        void onChatMessage(String title);
        void onAcceptedByDoctor();
    }

}

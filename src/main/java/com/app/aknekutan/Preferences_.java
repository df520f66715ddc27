/*
 * Wraps one SharedPreferences file in typed accessors. Each reader method pairs a key with the
 * default that is returned while the key is absent. edit() hands out PreferencesEditor_, whose
 * methods name the same keys for writing. Reads and writes go through the field objects from the
 * AndroidAnnotations helpers, and editor changes are chained and take effect once the chain ends
 * in apply(). Each key string appears twice, once in the reader and once in the editor, so
 * changing a key on only one side splits the value between two entries.
 */
package com.app.aknekutan;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's preferences in the AndroidAnnotations generated style: one private file named
 * "Preferences" (GcmTokenStorage keeps its token in the same file), one key per method name.
 */
public final class Preferences_ extends SharedPreferencesHelper {

    /**
     * Mode 0 is Context.MODE_PRIVATE. Every instance opens the same named file whatever Context of
     * the app created it, so separately created instances see each other's writes.
     */
    public Preferences_(Context context) {
        super(context.getSharedPreferences("Preferences", 0));
    }

    /**
     * Returns a new editor over the same file on each call; nothing it puts is stored until the
     * chained calls finish with apply().
     */
    public Preferences_.PreferencesEditor_ edit() {
        return new Preferences_.PreferencesEditor_(getSharedPreferences());
    }

    /**
     * Reads as the empty string until a value is written, so an unset key and a stored blank look
     * the same through get(); exists() tells them apart.
     */
    public StringPrefField password() {
        return stringField("password", "");
    }

    /**
     * Each cached string field below defaults to the empty string, which a reader gets when
     * nothing has been cached under that key.
     */
    public StringPrefField cachedUser() {
        return stringField("cachedUser", "");
    }

    public StringPrefField cachedProfile() {
        return stringField("cachedProfile", "");
    }

    public StringPrefField cachedCourse() {
        return stringField("cachedCourse", "");
    }

    public StringPrefField cachedDoctor() {
        return stringField("cachedDoctor", "");
    }

    public StringPrefField cachedAvatarPath() {
        return stringField("cachedAvatarPath", "");
    }

    public StringPrefField cachedTimelineJson() {
        return stringField("cachedTimelineJson", "");
    }

    public StringPrefField cachedChatJson() {
        return stringField("cachedChatJson", "");
    }

    /**
     * Defaults to 0 when no count has been stored.
     */
    public IntPrefField newMessagesCount() {
        return intField("newMessagesCount", 0);
    }

    /**
     * The flags from here through isBannerShowFirstTime default to false, so they read as unset on
     * a fresh file.
     */
    public BooleanPrefField femaleAgreementAccepted() {
        return booleanField("femaleAgreementAccepted", false);
    }

    public BooleanPrefField isWorksheetFilled() {
        return booleanField("isWorksheetFilled", false);
    }

    public BooleanPrefField isSurveyCompleted() {
        return booleanField("isSurveyCompleted", false);
    }

    public BooleanPrefField isCourseCompleted() {
        return booleanField("isCourseCompleted", false);
    }

    /**
     * isGalleryHasItems and isAnalysisHasItems start false, so code reading them sees no items
     * until something writes true.
     */
    public BooleanPrefField isGalleryHasItems() {
        return booleanField("isGalleryHasItems", false);
    }

    public BooleanPrefField isAnalysisHasItems() {
        return booleanField("isAnalysisHasItems", false);
    }

    public BooleanPrefField isAnalysisEveryMonthEnabled() {
        return booleanField("isAnalysisEveryMonthEnabled", false);
    }

    public BooleanPrefField isBannerShowFirstTime() {
        return booleanField("isBannerShowFirstTime", false);
    }

    /**
     * The tutorial flags default to true: on a fresh install each tutorial reads as enabled until
     * false is written.
     */
    public BooleanPrefField isAnalysisTutorialEnabled() {
        return booleanField("isAnalysisTutorialEnabled", true);
    }

    public BooleanPrefField isGalleryTutorialEnabled() {
        return booleanField("isGalleryTutorialEnabled", true);
    }

    public BooleanPrefField isCalendarTutorialEnabled() {
        return booleanField("isCalendarTutorialEnabled", true);
    }

    public BooleanPrefField isAddDoctorTutorialEnabled() {
        return booleanField("isAddDoctorTutorialEnabled", true);
    }

    /**
     * The event-type flags default to true, so every event type reads as enabled until it is
     * turned off.
     */
    public BooleanPrefField isPurchaseEventsEnabled() {
        return booleanField("isPurchaseEventsEnabled", true);
    }

    public BooleanPrefField isVisitEventsEnabled() {
        return booleanField("isVisitEventsEnabled", true);
    }

    public BooleanPrefField isAnalysisEventsEnabled() {
        return booleanField("isAnalysisEventsEnabled", true);
    }

    public BooleanPrefField isHolidayEventsEnabled() {
        return booleanField("isHolidayEventsEnabled", true);
    }

    /**
     * The notification switches likewise default to true until false is stored.
     */
    public BooleanPrefField notificationReceiveDrugEnabled() {
        return booleanField("notificationReceiveDrugEnabled", true);
    }

    public BooleanPrefField notificationBuyDrugEnabled() {
        return booleanField("notificationBuyDrugEnabled", true);
    }

    public BooleanPrefField notificationVisitEnabled() {
        return booleanField("notificationVisitEnabled", true);
    }

    public BooleanPrefField notificationAnalysisEnabled() {
        return booleanField("notificationAnalysisEnabled", true);
    }

    public BooleanPrefField notificationHintsEnabled() {
        return booleanField("notificationHintsEnabled", true);
    }

    public BooleanPrefField notificationHolidaysEnabled() {
        return booleanField("notificationHolidaysEnabled", true);
    }

    /**
     * Write side of the same keys. Each method returns a field whose put returns this editor, so
     * several writes can be chained before one apply().
     */
    public static final class PreferencesEditor_ extends EditorHelper<Preferences_.PreferencesEditor_> {

        /**
         * Package-private, so outside the package an editor comes only from edit().
         */
        PreferencesEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * The key strings here must match the reader methods exactly, or a write lands under a key
         * that no reader looks at.
         */
        public StringPrefEditorField<Preferences_.PreferencesEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedUser() {
            return stringField("cachedUser");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedProfile() {
            return stringField("cachedProfile");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedCourse() {
            return stringField("cachedCourse");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedDoctor() {
            return stringField("cachedDoctor");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedAvatarPath() {
            return stringField("cachedAvatarPath");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedTimelineJson() {
            return stringField("cachedTimelineJson");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> cachedChatJson() {
            return stringField("cachedChatJson");
        }

        /**
         * Writes an int under newMessagesCount; the reader returns 0 until a value is applied.
         */
        public IntPrefEditorField<Preferences_.PreferencesEditor_> newMessagesCount() {
            return intField("newMessagesCount");
        }

        /**
         * Boolean editor fields carry no default; the default matters only on the reader side.
         */
        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> femaleAgreementAccepted() {
            return booleanField("femaleAgreementAccepted");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isWorksheetFilled() {
            return booleanField("isWorksheetFilled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isSurveyCompleted() {
            return booleanField("isSurveyCompleted");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isCourseCompleted() {
            return booleanField("isCourseCompleted");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isGalleryHasItems() {
            return booleanField("isGalleryHasItems");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isAnalysisHasItems() {
            return booleanField("isAnalysisHasItems");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isAnalysisEveryMonthEnabled() {
            return booleanField("isAnalysisEveryMonthEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isBannerShowFirstTime() {
            return booleanField("isBannerShowFirstTime");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isAnalysisTutorialEnabled() {
            return booleanField("isAnalysisTutorialEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isGalleryTutorialEnabled() {
            return booleanField("isGalleryTutorialEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isCalendarTutorialEnabled() {
            return booleanField("isCalendarTutorialEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isAddDoctorTutorialEnabled() {
            return booleanField("isAddDoctorTutorialEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isPurchaseEventsEnabled() {
            return booleanField("isPurchaseEventsEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isVisitEventsEnabled() {
            return booleanField("isVisitEventsEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isAnalysisEventsEnabled() {
            return booleanField("isAnalysisEventsEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> isHolidayEventsEnabled() {
            return booleanField("isHolidayEventsEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> notificationReceiveDrugEnabled() {
            return booleanField("notificationReceiveDrugEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> notificationBuyDrugEnabled() {
            return booleanField("notificationBuyDrugEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> notificationVisitEnabled() {
            return booleanField("notificationVisitEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> notificationAnalysisEnabled() {
            return booleanField("notificationAnalysisEnabled");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> notificationHintsEnabled() {
            return booleanField("notificationHintsEnabled");
        }

        /**
         * Last key. A new preference needs a reader method above and a matching editor method
         * here.
         */
        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> notificationHolidaysEnabled() {
            return booleanField("notificationHolidaysEnabled");
        }

    }

}

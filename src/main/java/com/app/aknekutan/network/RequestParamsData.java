/*
 * String keys and fixed values shared by the request classes. They are used for form parameters,
 * URL query fragments and fields read from JSON responses. Requests fill a loopj RequestParams
 * with these keys, or join URL pieces with them, and read replies through the RESPONSE_* keys.
 * Several constants share one string, for example "email", "password", "type", "date" and "image",
 * so changing one constant's value does not change its twins.
 */
package com.app.aknekutan.network;

public class RequestParamsData {

    public final static String LOGIN_EMAIL = "email";
    public final static String LOGIN_PASS = "password";

    public final static String REGISTRATION_EMAIL = "email";
    public final static String REGISTRATION_PASS = "password";

    public static final String VERIFY_EMAIL = "email";

    /**
     * Parameters for the password reset code check; CheckCodeRequest sends both as GET query
     * parameters.
     */
    public static final String VERIFY_CODE_USER_ID = "id";
    public static final String VERIFY_CODE_TOKEN = "password_reset_token";

    /**
     * ChangePasswordRequest sends the new password under CHANGE_PASS ("password"), not under
     * CHANGE_NEW_PASS.
     */
    public static final String CHANGE_PASS = "password";
    public static final String CHANGE_PASS_TOKEN = "password_reset_token";
    public static final String CHANGE_NEW_PASS = "new_password";

    /**
     * The bare parameter name, unlike ACCESS_TOKEN below, which is a ready-made query fragment.
     */
    public static final String REQUEST_ACCESS_TOKEN = "access-token";
    /**
     * Starts with "?", so a request URL is built as path + ACCESS_TOKEN + token, e.g.
     * "/api/pack?access-token=abc". Anything appended after the token must start with "&", not
     * "?".
     */
    public static final String ACCESS_TOKEN = "?access-token=";
    public static final String REQUEST_PAGE = "page";
    public static final String REQUEST_PARAM_NAME = "param_name";
    public static final String REQUEST_PARAM_VALUE = "param_value";

    public static final String PROFILE_FIRSTNAME = "firstname";
    public static final String PROFILE_LASTNAME = "lastname";
    public static final String PROFILE_MIDDLENAME = "middlename";
    public static final String PROFILE_EMAIL = "email";
    public static final String PROFILE_DOCTOR_ID = "doctor_id";
    public static final String PROFILE_DISEASE_SEVERITY_ID = "disease_severity_id";
    public static final String PROFILE_AGE = "age";
    public static final String PROFILE_WEIGHT = "weight";
    public static final String PROFILE_GENDER_ID = "gender_id";
    public static final String PROFILE_PHONE = "phone";

    public static final String DEVICE_PLATFORM = "device_platform";
    /**
     * A value for DEVICE_PLATFORM, not a key.
     */
    public static final String PLATFORM_ANDROID = "android";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String TIME_ZONE = "time_zone";

    public static final String COURSE_DATE_START_MANUAL = "date_start_manual";
    public static final String COURSE_ACCUMULATED_MANUAL = "accumulated_manual";
    public static final String COURSE_COUNT_8MG = "count_8mg";
    public static final String COURSE_COUNT_16MG = "count_16mg";
    public static final String COURSE_NOTIFY1 = "notify1";
    public static final String COURSE_NOTIFY2 = "notify2";

    public static final String CHECK_PASS = "password";

    /**
     * Bracketed names such as "filter[title]" are sent literally as the parameter name.
     */
    public static final String CITY_FILTER = "filter[title]";

    public static final String WORKPLACE_FILTER = "filter[city_id]";

    public static final String EVENT_DATE = "date";
    public static final String EVENT_NEARBY = "nearby";
    public static final String EVENT_TYPE_ID = "type_id";

    public static final String DRUG_TYPE = "type";
    /**
     * DRUG_TYPE_ACCEPT and DRUG_TYPE_MISSED are the allowed values of DRUG_TYPE.
     * PURCHASE_TYPE_ACCEPT below is the value AcceptPurchaseRequest sends.
     */
    public static final String DRUG_TYPE_ACCEPT = "accept";
    public static final String DRUG_TYPE_MISSED = "missed";

    public static final String PURCHASE_TYPE = "type";
    public static final String PURCHASE_TYPE_ACCEPT = "accept";

    /**
     * Keys read from response bodies. Failure handlers read RESPONSE_MESSAGE with optString.
     * CheckPasswordRequest reads RESPONSE_SUCCESS with optBoolean.
     */
    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_SUCCESS = "success";

    public static final String ANALYSIS_DATE = "date";
    public static final String ANALYSIS_ALT = "alt";
    public static final String ANALYSIS_AST = "ast";
    public static final String ANALYSIS_PHOSPHATASE = "phosphatase";
    public static final String ANALYSIS_TRIGLYCERIDES = "triglycerides";
    public static final String ANALYSIS_BILIRUBIN = "bilirubin";
    public static final String ANALYSIS_IMAGE = "image";
    public static final String ANALYSIS_TITLE = "title";

    public static final String PHOTO_IMAGE = "image";
    public static final String PHOTO_DATE = "date";
    public static final String PHOTO_DESCRIPTION = "description";

    /**
     * Two separate keys for the unread count, "count" and "counter".
     */
    public static final String CHAT_NOT_READ_MESSAGE_COUNT = "count";

    public static final String CHAT_NOT_READ_MESSAGE_COUNTER = "counter";

    public static final String MESSAGE_RECIPIENT_ID = "recipient_id";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_IMAGE = "image";

    public static final String AVATAR = "avatar";

    public static final String DOCTOR_FIRSTNAME = "firstname";
    public static final String DOCTOR_MIDDLENAME = "middlename";
    public static final String DOCTOR_LASTNAME = "lastname";
    public static final String DOCTOR_PHONE = "phone";
    public static final String DOCTOR_CITY_ID = "city_id";
    public static final String DOCTOR_CITY = "city";
    public static final String DOCTOR_WORK = "work";

    /**
     * Response key for an error collection; FEEDBACK_RESPONSE_ERRORS has the same value.
     */
    public static final String MESSAGE_ERRORS = "errors";

    public static final String FEEDBACK_TEXT = "text";
    public static final String FEEDBACK_THEME_ID = "theme_id";

    public static final String SURVEY_ID = "survey_id";
    public static final String SURVEY_ANSWER = "answer";

    public static final String FEEDBACK_RESPONSE_RECIPIENT_ID = "recipient_id";
    public static final String FEEDBACK_RESPONSE_ERRORS = "errors";

}

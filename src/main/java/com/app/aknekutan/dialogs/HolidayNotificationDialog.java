package com.app.aknekutan.dialogs;

/**
 * Shows a holiday greeting the way a tip is shown: its title and description and a close button.
 * Title and description are filled in by HolidayNotificationDialog_.
 */
public class HolidayNotificationDialog extends AdviseNotificationDialog {

    public static final String TAG = "HolidayNotificationDialog";
}

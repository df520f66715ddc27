/*
 * Checks a Profile's fields in a fixed order and stops at the first failure, storing a localized
 * message for it that getErrorMessage then returns. The order is names, then whether a weight was
 * chosen, then weight at least 10, then whether an age was chosen. A passing call leaves
 * errorMessage as it was.
 */
package com.app.aknekutan.models;

import android.content.Context;

import com.app.aknekutan.R;

public class ProfileValidator {

    private Context context;
    private Profile profile;
    private String errorMessage;

    public ProfileValidator(Context context, Profile profile) {
        this.context = context;
        this.profile = profile;
    }

    public boolean isValid() {

        boolean namesNotNull = profile.getLastName() != null && profile.getFirstName() != null;
        // namesNotNull is checked first so that isEmpty is never called on a null name. A null or
        // empty first or last name gets the same fill_names message.
        boolean namesNotEmpty = namesNotNull && !profile.getLastName().isEmpty() && !profile.getFirstName().isEmpty();

        if (!namesNotNull || !namesNotEmpty) {
            errorMessage = context.getString(R.string.fill_names);
            return false;
        }

        // Zero means no weight was chosen, so it is tested before the under-10 rule. For example,
        // 0 gets select_weight, while 5 passes here and then gets weight_less_10kg.
        if (profile.getWeight() == 0) {
            errorMessage = context.getString(R.string.select_weight);
            return false;
        }

        if (profile.getWeight() < 10) {
            errorMessage = context.getString(R.string.weight_less_10kg);
            return false;
        }

        if (profile.getAge() == 0) {
            errorMessage = context.getString(R.string.select_age);
            return false;
        }

        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

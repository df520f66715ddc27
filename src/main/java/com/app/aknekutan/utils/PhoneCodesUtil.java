/*
 * Supplies the country codes offered for phone input, finds the list position for a code, and
 * formats a number with its prefix.
 */
package com.app.aknekutan.utils;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.CountryCode;

public class PhoneCodesUtil {

  public static CountryCode[] getCountryCodes(Context context) {
    // The ru and kz entries both carry code 7, so a lookup by number cannot tell them apart.
    CountryCode[] countryCodes = {
        new CountryCode(context.getString(R.string.phone_code_ru), 7),
        new CountryCode(context.getString(R.string.phone_code_by), 375),
        new CountryCode(context.getString(R.string.phone_code_ua), 380),
        new CountryCode(context.getString(R.string.phone_code_kz), 7),
        new CountryCode(context.getString(R.string.phone_code_hr), 385)
    };
    return countryCodes;
  }

  /**
   * Returns the index of the first entry with the code, so 380 gives 2 and 7 always gives 0; an
   * unknown code also gives 0.
   */
  public static int getCountryCodeSelection(CountryCode[] countryCodes, int code) {
    int selection = 0;
    for (int i = 0; i < countryCodes.length; ++i) {
      if (countryCodes[i].getCode() == code) {
        selection = i;
        break;
      }
    }
    return selection;
  }

  /**
   * For example, sign 375 and phone "291234567" give "+375 291234567".
   */
  public static String getPhoneWithPrefix(int sign, String phone) {
    return "+" + sign + " " + phone;
  }

}

/*
 * Reformats an EditText's contents as a phone number while the user types. onTextChanged strips
 * every non-digit and compares the result with the digits it saw last. Only when the digits differ
 * does afterTextChanged cut them to ten, write back the formatted text and, unless digits were
 * removed, move the cursor to the end. The couldUpdate and needMoveCursorToEnd flags carry that
 * decision from one callback to the next. Writing the text from afterTextChanged fires the watcher
 * again, but the digits are then unchanged, so couldUpdate stays false and the recursion stops.
 */
package com.app.aknekutan.views.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneTextWatcher implements TextWatcher {

    /**
     * Maximum number of digits kept; any further digits are dropped before formatting.
     */
    private final static int PHONE_LENGTH = 10;

    /**
     * Digits of the text as of the last onTextChanged; it starts empty, so the first change that
     * brings in a digit counts as an update.
     */
    private String numberWithoutSymbols;
    private boolean couldUpdate;
    private boolean needMoveCursorToEnd;
    private EditText editText;

    public PhoneTextWatcher(EditText editText){
        this.editText = editText;
        numberWithoutSymbols = "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newNumberWithoutSymbols = s.toString().replaceAll("\\D", "");
        // Edits that touch only the brackets, space or dashes leave the digits equal, so the text
        // is not rewritten and the symbol edit stands.
        couldUpdate = !numberWithoutSymbols.equals(newNumberWithoutSymbols);
        if(couldUpdate){
            // The cursor goes to the end when digits are added or replaced at equal count; after a
            // deletion it stays where setTextKeepState keeps it.
            needMoveCursorToEnd = !(newNumberWithoutSymbols.length() < numberWithoutSymbols.length());
        }
        numberWithoutSymbols = newNumberWithoutSymbols;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(couldUpdate){
            // For example, 11 digits "12345678901" become "1234567890".
            if(numberWithoutSymbols.length() > PHONE_LENGTH){
                numberWithoutSymbols = numberWithoutSymbols.substring(0, PHONE_LENGTH);
            }
            editText.setTextKeepState(getFormattedNumber(numberWithoutSymbols));
            if(needMoveCursorToEnd){
                editText.setSelection(editText.getText().length());
            }
            couldUpdate = false;
        }
    }

    /**
     * Groups digits as 3, 3, 2 and 2, adding each separator only once a digit follows it:
     * "1234567" gives "(123) 456-7" and "1234567890" gives "(123) 456-78-90"; the default case
     * reads only the first ten digits.
     */
    private String getFormattedNumber(String number){
        StringBuilder builder = new StringBuilder();
        switch (number.length()){
            case 0:
                break;
            case 1:
                builder.append("(").append(number.charAt(0));
                break;
            case 2:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1));
                break;
            case 3:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2));
                break;
            case 4:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3));
                break;
            case 5:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3)).append(number.charAt(4));
                break;
            case 6:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3)).append(number.charAt(4)).append(number.charAt(5));
                break;
            case 7:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3)).append(number.charAt(4)).append(number.charAt(5))
                        .append("-").append(number.charAt(6));
                break;
            case 8:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3)).append(number.charAt(4)).append(number.charAt(5))
                        .append("-").append(number.charAt(6)).append(number.charAt(7));
                break;
            case 9:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3)).append(number.charAt(4)).append(number.charAt(5))
                        .append("-").append(number.charAt(6)).append(number.charAt(7)).append("-")
                        .append(number.charAt(8));
                break;
            default:
                builder.append("(").append(number.charAt(0)).append(number.charAt(1)).append(number.charAt(2))
                        .append(") ").append(number.charAt(3)).append(number.charAt(4)).append(number.charAt(5))
                        .append("-").append(number.charAt(6)).append(number.charAt(7)).append("-")
                        .append(number.charAt(8)).append(number.charAt(9));
        }
        return builder.toString();
    }

}

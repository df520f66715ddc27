package com.app.aknekutan.views.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartialRegexInputFilter implements InputFilter {

    private Pattern mPattern;

    public PartialRegexInputFilter(String pattern) {
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        // Rebuilds the text as it would read after the edit (kept prefix, inserted range, kept
        // suffix), so the pattern judges the whole result.
        builder.append(dest.subSequence(0, dstart)).append(source.subSequence(start, end)).append(dest.subSequence(dend, dest.length()));
        Matcher matcher = mPattern.matcher(builder.toString());
        // Reject the edit unless the resulting text matches fully or could still become a match with more input
        if (!matcher.matches() && !matcher.hitEnd()) return "";
        // Null keeps the edit as typed.
        return null;
    }
}

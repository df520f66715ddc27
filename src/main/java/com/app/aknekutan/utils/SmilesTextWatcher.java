/*
 * Replaces typed text emoticons with emoji as the user edits. It uses two parallel static lists,
 * where the emoticon at index i maps to the icon at index i. afterTextChanged hands the edited
 * buffer to replaceInEditable, which can also be called directly on any Editable.
 */
package com.app.aknekutan.utils;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SmilesTextWatcher implements TextWatcher {

    /**
     * Parallel to icons, so entries must be added in pairs to keep indexes aligned; list order is
     * also replacement order.
     */
    private static ArrayList<String> smiles = new ArrayList<>();
    private static ArrayList<String> icons = new ArrayList<>();

    static {
        smiles.add(":-(");
        icons.add("\ud83d\ude1f");
        smiles.add(":-P");
        icons.add("\ud83d\ude1b");
        smiles.add(";-)");
        icons.add("\ud83d\ude09");
        smiles.add("=-O");
        icons.add("\ud83d\ude2e");
        smiles.add(":-*");
        icons.add("\ud83d\ude17");
        smiles.add(":O");
        icons.add("\ud83d\ude21");
        smiles.add("B-)");
        icons.add("\ud83d\ude0e");
        smiles.add(":-!");
        icons.add("\ud83d\ude0f");
        smiles.add(":-[");
        icons.add("\ud83d\ude30");
        // O:-) comes before :-) so the longer emoticon is replaced first; in the other order
        // "O:-)" would become "O" followed by the :-) icon.
        smiles.add("O:-)");
        icons.add("\ud83d\ude07");
        smiles.add(":-)");
        icons.add("\ud83d\ude00");
        smiles.add(":-\\");
        icons.add("\ud83d\ude15");
        smiles.add(":'(");
        icons.add("\ud83d\ude22");
        smiles.add(":-X");
        icons.add("\ud83d\ude36");
        smiles.add(":-D");
        icons.add("\ud83d\ude04");
        smiles.add("o_O");
        icons.add("\ud83d\ude21");
        smiles.add("@_@");
        icons.add("\ud83d\ude27");
        smiles.add("T_T");
        icons.add("\ud83d\ude2d");
        smiles.add("囧");
        icons.add("\ud83d\ude2d");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        replaceInEditable(s);
    }

    public static void replaceInEditable(Editable s) {
        String text = s.toString();
        for (int i = 0; i < smiles.size(); i++) {
            // Pattern.quote makes characters such as ( * [ and \ match literally instead of as
            // regex syntax.
            text = text.replaceAll(Pattern.quote(smiles.get(i)), icons.get(i));
        }
        // Editable.replace fires afterTextChanged again. The equality check ends that second pass,
        // which finds nothing left to replace, instead of replacing endlessly.
        if (!text.equals(s.toString())) {
            s.replace(0, s.length(), text);
        }
    }
}

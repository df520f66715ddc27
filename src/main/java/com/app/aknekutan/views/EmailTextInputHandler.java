/*
 * Wires an email field to validation. Typing clears any shown error, and leaving the field or
 * pressing the chosen editor action checks the text and shows an invalid-email error. The
 * constructor installs the listeners, and the focus and editor-action setters replace any
 * listeners of those kinds already on the field.
 */
package com.app.aknekutan.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.app.aknekutan.R;
import com.app.aknekutan.utils.ValidationUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EmailTextInputHandler {
    private Context context;
    private TextInputLayout textInputLayout;
    private TextInputEditText textInput;
    /**
     * Action id that triggers validation, compared with the id each editor action reports.
     */
    private int editorActionForValidate;

    public EmailTextInputHandler(TextInputLayout textInputLayout, TextInputEditText textInput,
                                 int editorActionForValidate) {
        this.context = textInputLayout.getContext();
        this.textInputLayout = textInputLayout;
        this.textInput = textInput;
        this.editorActionForValidate = editorActionForValidate;

        init();
    }

    private void init() {
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error, so an error shows only until the user types again.
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable e) {}
        });

        textInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == editorActionForValidate) {
                validate();
            }
            // Returning false lets the default handling of the action still run.
            return false;
        });

        textInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validate();
            }
        });
    }

    private void validate() {
        String text = textInput.getText().toString();
        // Empty text shows no error, and valid text sets nothing because any edit already cleared
        // the old error.
        if (text.isEmpty()) {
            textInputLayout.setError(null);
        } else if (!ValidationUtil.isValidEmail(text)) {
            textInputLayout.setError(context.getString(R.string.invalid_email));
        }
    }
}

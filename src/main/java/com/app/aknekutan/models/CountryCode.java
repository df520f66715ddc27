package com.app.aknekutan.models;

/**
 * A phone country code and its country's name.
 */
public class CountryCode {

    private final String name;
    private final int code;

    public CountryCode(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * The code as it is dialled, e.g. "+7".
     */
    @Override
    public String toString() {
        return "+" + code;
    }
}

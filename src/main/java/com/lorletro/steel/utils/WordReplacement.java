package com.lorletro.steel.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows every printable ASCII character of a password field as '*'; the text itself is kept.
 */
public class WordReplacement extends ReplacementTransformationMethod {
    /**
     * 0x7f - 0x20 = 95 entries, space (0x20) through '~' (0x7e). Characters outside that range,
     * such as Chinese, show as typed.
     */
    private static final char[] ORIGINAL = new char[0x7f - 0x20];
    /**
     * Same length as ORIGINAL; entry i replaces ORIGINAL[i]. Both arrays are shared by every
     * instance and must not be changed.
     */
    private static final char[] REPLACEMENT = new char[0x7f - 0x20];

    static {
        for (int i = 0; i < ORIGINAL.length; i++) {
            ORIGINAL[i] = (char) (0x20 + i);
            REPLACEMENT[i] = '*';
        }
    }

    @Override
    protected char[] getOriginal() {
        return ORIGINAL;
    }

    @Override
    protected char[] getReplacement() {
        return REPLACEMENT;
    }
}

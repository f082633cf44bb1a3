package com.lorletro.steel.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Finds a card's bank from assets/bankinfo.txt, whose lines read "BIN,银行名-卡种".
 */
public class AssetsBankInfo {

    /**
     * @return "银行名-卡种" for the first line whose BIN starts the given card digits, else ""
     */
    public static String getNameOfBank(Context context, long bankCode) {
        // A long has no leading zeros, so card numbers that start with 0 lose them before
        // matching.
        String code = String.valueOf(bankCode);
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("bankinfo.txt"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(",", 2);
                    // The first match in file order wins, so a shorter BIN listed earlier shadows
                    // a longer one. Lines without a comma are skipped.
                    if (parts.length == 2 && code.startsWith(parts[0].trim())) {
                        return parts[1].trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also returned when the asset can't be opened or read.
        return "";
    }
}

// Stand-in for AndroidUtilCode 1.x's RegexUtils (com.blankj.utilcode.utils); the registry does not serve it.
// Checks mainland mobile numbers, 18-digit ID card numbers and a given regex.
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean isMobileExact(CharSequence input) {
        // Wider than the library's list of allowed prefixes.
        return isMatch("^1[3-9]\\d{9}$", input);
    }

    public static boolean isIDCard18(CharSequence input) {
        return isMatch("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$", input);
    }

    public static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}

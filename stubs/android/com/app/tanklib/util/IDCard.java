/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): sex and birth
 * date read from a Chinese resident ID number (18 digits, or the old 15). Written from the app's callers.
 */
package com.app.tanklib.util;

public class IDCard {

    /** "男" for an odd sequence digit, "女" for an even one; "" for a number of another length. */
    public static String getSex(String idNo) {
        int pos = idNo == null ? -1 : idNo.length() == 18 ? 16 : idNo.length() == 15 ? 14 : -1;
        if (pos < 0) {
            return "";
        }
        return (idNo.charAt(pos) - '0') % 2 == 1 ? "男" : "女";
    }

    /** "yyyy-MM-dd"; "" for a number of another length. */
    public static String getBirthDay(String idNo) {
        String d;
        if (idNo != null && idNo.length() == 18) {
            d = idNo.substring(6, 14);
        } else if (idNo != null && idNo.length() == 15) {
            d = "19" + idNo.substring(6, 12);
        } else {
            return "";
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
    }
}

/*
 * Enumerates mobile carriers, each with two numeric codes and a display label. It resolves a
 * carrier either from a code or from a phone number's prefix.
 */
package com.calrirel.pical.charge;

public enum Carrier {
    None    (-1, -1,    ""),
    HamraheAvval(2,  2, "همراه اول"),
    Irancell    (1, 3,  "ایرانسل"),
    Rightel     (3, 1,  "رایتل"),
    Taliya      (4, 0,  "تالیا");

    private int code;
    private int altCode;
    private String label;

    /**
     * Arguments come in altCode, code, label order, which differs from the field order. For
     * example, the second constant sets altCode 2 and code 2, and the third sets altCode 1 and
     * code 3.
     */
    Carrier(int altCode, int code, String label) {
        this.altCode = altCode;
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public int getAltCode() {
        return altCode;
    }

    /**
     * Linear scan that matches on code only, never altCode. An unmatched code yields None, and -1
     * also matches None.
     */
    public static Carrier fromCode(int code) {
        for(Carrier carrier : Carrier.values()) {
            if(carrier.getCode() == code) {
                return carrier;
            }
        }
        return None;
    }

    /**
     * Expects the national form with a leading 0, and the first matching branch wins. 0932 is
     * tested before the broader 093 prefix, which would otherwise capture it. Numbers such as
     * +98... match nothing and give None.
     */
    public static Carrier fromPhoneNumber(String phone) {
        if(phone.startsWith("0932")) {
            return Taliya;
        } else if(phone.startsWith("093") ||
                phone.startsWith("0901") ||
                phone.startsWith("0902") ||
                phone.startsWith("0903") ||
                phone.startsWith("0941")) {
            return Irancell;
        } else if(phone.startsWith("091") ||
                phone.startsWith("0990")) {
            return HamraheAvval;
        } else if(phone.startsWith("092")) {
            return Rightel;
        }
        return None;
    }
}

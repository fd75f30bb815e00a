/*
 * Holds one pay option: a label, a value, and a pay_type code taken from the three constants.
 */
package com.rensatro.tklive.model;

public class PayType {
    public static final int Merchant = 1;
    public static final int Self = 2;
    public static final int Crash = 3;

    public String label;
    public String value;
    public int pay_type;

}

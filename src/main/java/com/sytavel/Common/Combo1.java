/*
 * Holds one spinner entry, an empty string until set.
 */
package com.sytavel.Common;

/** One exchange code of the exchange spinner. */
public class Combo1 {
    private String exch = "";

    public String getExch() {
        return exch;
    }

    public void setExch(String exch) {
        this.exch = exch;
    }
}

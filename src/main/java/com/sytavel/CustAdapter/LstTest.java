/*
 * Holds one firm row as strings, empty until set. CustomListViewAdapter shows the name and
 * financial years, and the other fields travel with the row to whatever handles a tap. conString
 * has a setter and no getter, so it can be written but not read from outside.
 */
package com.sytavel.CustAdapter;

/** One firm of a firm list (LD, CDSL or NSDL). */
public class LstTest {
    /**
     * Fields start empty rather than null, so a firm with missing data binds as blank text.
     */
    private String fName = "";
    private String finYrs = "";
    private String firmNum = "";
    private String nDPID = "";
    private String multdp = "";
    private String conString = "";

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getFinYrs() {
        return finYrs;
    }

    public void setFinYrs(String finYrs) {
        this.finYrs = finYrs;
    }

    public String getFirmNum() {
        return firmNum;
    }

    public void setFirmNum(String firmNum) {
        this.firmNum = firmNum;
    }

    public String getNDPID() {
        return nDPID;
    }

    public void setNDPID(String nDPID) {
        this.nDPID = nDPID;
    }

    public String getMultdp() {
        return multdp;
    }

    public void setMultdp(String multdp) {
        this.multdp = multdp;
    }

    public void setConString(String conString) {
        this.conString = conString;
    }
}

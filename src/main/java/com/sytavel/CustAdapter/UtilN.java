/*
 * Holds the utilization figures as strings behind plain getters and setters, with no arithmetic of
 * its own. Each field starts as the empty string, so an object that was never filled reads back as
 * "" and not null.
 */
package com.sytavel.CustAdapter;

/** The figures of the Rakshak utilization tab. */
public class UtilN {
    private String ntMrgn = "";
    private String financ = "";
    private String dmtStk = "";
    private String colla = "";
    private String poa = "";
    private String umOnFinBal = "";
    private String umOnNetMarg = "";
    /**
     * The percentage is stored as given and is not derived from the other figures here, so it can
     * disagree with them.
     */
    private String perUtil = "";

    public String getNtMrgn() {
        return ntMrgn;
    }

    public void setNtMrgn(String ntMrgn) {
        this.ntMrgn = ntMrgn;
    }

    public String getFinanc() {
        return financ;
    }

    public void setFinanc(String financ) {
        this.financ = financ;
    }

    public String getDmtStk() {
        return dmtStk;
    }

    public void setDmtStk(String dmtStk) {
        this.dmtStk = dmtStk;
    }

    public String getColla() {
        return colla;
    }

    public void setColla(String colla) {
        this.colla = colla;
    }

    public String getPoa() {
        return poa;
    }

    public void setPoa(String poa) {
        this.poa = poa;
    }

    public String getUmOnFinBal() {
        return umOnFinBal;
    }

    public void setUmOnFinBal(String umOnFinBal) {
        this.umOnFinBal = umOnFinBal;
    }

    public String getUmOnNetMarg() {
        return umOnNetMarg;
    }

    public void setUmOnNetMarg(String umOnNetMarg) {
        this.umOnNetMarg = umOnNetMarg;
    }

    public String getPerUtil() {
        return perUtil;
    }

    public void setPerUtil(String perUtil) {
        this.perUtil = perUtil;
    }
}

/*
 * Carries one row of stock figures as plain strings, with no parsing, arithmetic or validation.
 * Each setter stores exactly what it is given, null included, and each getter hands that value
 * back unchanged. Every field starts as the empty string, so a row that was never filled reads
 * back as "" and not null. Callers therefore have to convert any figure to a number themselves.
 */
package com.sytavel.CustAdapter;

/** One stock row of the Rakshak stock tab. */
public class StockM {
    /**
     * Values are kept as text in whatever format the caller supplies, so two rows may hold
     * differently formatted numbers.
     */
    private String scripName = "";
    private String total = "";
    private String stkValn = "";
    private String bseRt = "";
    private String nseRt = "";
    private String totalstk = "";
    private String sMDetail = "";
    private String logStk = "";
    private String collaStk = "";
    private String poaStk = "";
    /**
     * The BSE and NSE fields come in pairs, rate and time, but they are set independently and
     * nothing here keeps a pair in step.
     */
    private String bseMTime = "";
    private String nseMTime = "";
    private String totalpoastk = "";
    private String totalstkval = "";

    public String getScripName() {
        return scripName;
    }

    public void setScripName(String scripName) {
        this.scripName = scripName;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStkValn() {
        return stkValn;
    }

    public void setStkValn(String stkValn) {
        this.stkValn = stkValn;
    }

    public String getBseRt() {
        return bseRt;
    }

    public void setBseRt(String bseRt) {
        this.bseRt = bseRt;
    }

    public String getNseRt() {
        return nseRt;
    }

    public void setNseRt(String nseRt) {
        this.nseRt = nseRt;
    }

    /**
     * This setter is spelled in lower case, like settotalpoastk and settotalstkval, so callers
     * must use exactly this name.
     */
    public void settotalstk(String totalstk) {
        this.totalstk = totalstk;
    }

    public String getSMDetail() {
        return sMDetail;
    }

    public void setSMDetail(String sMDetail) {
        this.sMDetail = sMDetail;
    }

    public String getLogStk() {
        return logStk;
    }

    public void setLogStk(String logStk) {
        this.logStk = logStk;
    }

    public String getCollaStk() {
        return collaStk;
    }

    public void setCollaStk(String collaStk) {
        this.collaStk = collaStk;
    }

    public String getPoaStk() {
        return poaStk;
    }

    public void setPoaStk(String poaStk) {
        this.poaStk = poaStk;
    }

    public String getBseMTime() {
        return bseMTime;
    }

    public void setBseMTime(String bseMTime) {
        this.bseMTime = bseMTime;
    }

    public String getNseMTime() {
        return nseMTime;
    }

    public void setNseMTime(String nseMTime) {
        this.nseMTime = nseMTime;
    }

    public void settotalpoastk(String totalpoastk) {
        this.totalpoastk = totalpoastk;
    }

    public void settotalstkval(String totalstkval) {
        this.totalstkval = totalstkval;
    }
}

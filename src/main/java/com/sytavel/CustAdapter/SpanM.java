/*
 * Holds one span margin row as strings, empty until set and kept as given. CustAdaSpanMrg shows
 * the short script, price, ot, spnMrg and mtmpl values. Nothing here does arithmetic, so any
 * totals are whatever the loader stored.
 */
package com.sytavel.CustAdapter;

/** One span margin row of the Rakshak span tab. */
public class SpanM {
    /**
     * scrpCode is separate from cShortScript, which is the text shown in the row.
     */
    private String scrpCode = "";
    private String cShortScript = "";
    private String price = "";
    private String ot = "";
    private String spnMrg = "";
    /**
     * mvm has a getter but is not shown by CustAdaSpanMrg.
     */
    private String mvm = "";
    private String mtmpl = "";
    /**
     * ntQty, ntVal, tdPQty, tdMQty and bFQty can be read through getters, but none of them reaches
     * the row view.
     */
    private String ntQty = "";
    private String ntVal = "";
    private String tdPQty = "";
    private String tdMQty = "";
    private String bFQty = "";
    /**
     * tSpnMar, tMVM and tMtmpl have setters and no getters, so values stored in them cannot be
     * read back from outside the class.
     */
    private String tSpnMar = "";
    private String tMVM = "";
    private String tMtmpl = "";

    public String getscrpCode() {
        return scrpCode;
    }

    public void setscrpCode(String scrpCode) {
        this.scrpCode = scrpCode;
    }

    public String getCShortScript() {
        return cShortScript;
    }

    public void setCShortScript(String cShortScript) {
        this.cShortScript = cShortScript;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOt() {
        return ot;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public String getSpnMrg() {
        return spnMrg;
    }

    public void setSpnMrg(String spnMrg) {
        this.spnMrg = spnMrg;
    }

    public String getMvm() {
        return mvm;
    }

    public void setMvm(String mvm) {
        this.mvm = mvm;
    }

    public String getMtmpl() {
        return mtmpl;
    }

    public void setMtmpl(String mtmpl) {
        this.mtmpl = mtmpl;
    }

    public String getNtQty() {
        return ntQty;
    }

    public void setNtQty(String ntQty) {
        this.ntQty = ntQty;
    }

    public String getNtVal() {
        return ntVal;
    }

    public void setNtVal(String ntVal) {
        this.ntVal = ntVal;
    }

    public String getTdPQty() {
        return tdPQty;
    }

    public void setTdPQty(String tdPQty) {
        this.tdPQty = tdPQty;
    }

    public String getTdMQty() {
        return tdMQty;
    }

    public void setTdMQty(String tdMQty) {
        this.tdMQty = tdMQty;
    }

    public String getBFQty() {
        return bFQty;
    }

    public void setBFQty(String bFQty) {
        this.bFQty = bFQty;
    }

    public void setTSpnMar(String tSpnMar) {
        this.tSpnMar = tSpnMar;
    }

    public void setTMVM(String tMVM) {
        this.tMVM = tMVM;
    }

    public void setTMtmpl(String tMtmpl) {
        this.tMtmpl = tMtmpl;
    }
}

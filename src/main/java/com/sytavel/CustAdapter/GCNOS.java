/*
 * Carries one cost-basis row as eighteen strings, each empty until its setter runs and stored
 * exactly as given. Nothing here checks or computes the numbers, so they keep the source's
 * formatting. CustAdaGCCost uses getGCCShortScript for both display and search, and shows
 * get_osQty, getGCMktRt and getGCProLoss.
 */
package com.sytavel.CustAdapter;

/** One cost-basis row of the portfolio report. */
public class GCNOS {
    /**
     * Every field starts as an empty string rather than null, so a field the loader skipped shows
     * as a blank view and searching never meets null; a setter given null still stores null.
     */
    private String scrpCode = "";
    private String shortScript = "";
    /**
     * The os group is read through getters with an underscore (get_osQty), unlike the GC-prefixed
     * getters of most other fields, so binding code must match each accessor name exactly.
     */
    private String osQty = "";
    private String osAvg = "";
    private String osVal = "";
    private String mktRt = "";
    private String proLoss = "";
    /**
     * overAllpLss and realpLss are kept apart from proLoss, and only proLoss reaches the row view.
     */
    private String overAllpLss = "";
    private String realpLss = "";
    /**
     * The pur and sale fields each come as quantity, average and value triples, like the os group.
     */
    private String purQty = "";
    private String purAvg = "";
    private String purVal = "";
    private String saleQty = "";
    private String saleAvg = "";
    private String saleVal = "";
    private String mktVal = "";
    /**
     * w52L and w52H are exposed as getGC52WL and getGC52WH, with the digits before the letters.
     */
    private String w52L = "";
    private String w52H = "";

    public String getGCscrpCode() {
        return scrpCode;
    }

    public void setGCscrpCode(String scrpCode) {
        this.scrpCode = scrpCode;
    }

    public String getGCCShortScript() {
        return shortScript;
    }

    public void setGCCShortScript(String shortScript) {
        this.shortScript = shortScript;
    }

    public String get_osQty() {
        return osQty;
    }

    public void set_osQty(String osQty) {
        this.osQty = osQty;
    }

    public String get_osAvg() {
        return osAvg;
    }

    public void set_osAvg(String osAvg) {
        this.osAvg = osAvg;
    }

    public String get_osVal() {
        return osVal;
    }

    public void set_osVal(String osVal) {
        this.osVal = osVal;
    }

    public String getGCMktRt() {
        return mktRt;
    }

    public void setGCMktRt(String mktRt) {
        this.mktRt = mktRt;
    }

    public String getGCProLoss() {
        return proLoss;
    }

    public void setGCProLoss(String proLoss) {
        this.proLoss = proLoss;
    }

    public String get_OverAllpLss() {
        return overAllpLss;
    }

    public void set_OverAllpLss(String overAllpLss) {
        this.overAllpLss = overAllpLss;
    }

    public String get_RealpLss() {
        return realpLss;
    }

    public void set_RealpLss(String realpLss) {
        this.realpLss = realpLss;
    }

    public String getGCPurQty() {
        return purQty;
    }

    public void setGCPurQty(String purQty) {
        this.purQty = purQty;
    }

    public String getGCPurAvg() {
        return purAvg;
    }

    public void setGCPurAvg(String purAvg) {
        this.purAvg = purAvg;
    }

    public String getGCPurVal() {
        return purVal;
    }

    public void setGCPurVal(String purVal) {
        this.purVal = purVal;
    }

    public String getGCSaleQty() {
        return saleQty;
    }

    public void setGCSaleQty(String saleQty) {
        this.saleQty = saleQty;
    }

    public String getGCSaleAvg() {
        return saleAvg;
    }

    public void setGCSaleAvg(String saleAvg) {
        this.saleAvg = saleAvg;
    }

    public String getGCSaleVal() {
        return saleVal;
    }

    public void setGCSaleVal(String saleVal) {
        this.saleVal = saleVal;
    }

    public String getGCMktVal() {
        return mktVal;
    }

    public void setGCMktVal(String mktVal) {
        this.mktVal = mktVal;
    }

    public String getGC52WL() {
        return w52L;
    }

    public void setGC52WL(String w52L) {
        this.w52L = w52L;
    }

    public String getGC52WH() {
        return w52H;
    }

    public void setGC52WH(String w52H) {
        this.w52H = w52H;
    }
}

/*
 * Holds one row of the short term / long term report as strings, empty until set and stored
 * exactly as given. Nothing here parses dates or amounts or checks that quantities agree.
 * CustAdaShortLongTerm reads the scrip name and the short, long and spec profit/loss figures.
 * Several fields are write-only, with a setter and no getter.
 */
package com.sytavel.CustAdapter;

/** One row of the short term / long term report. */
public class ShortLongGetSet {
    private String scripcode = "";
    private String scripname = "";
    /**
     * longtermTaxation and longTerm can be set but have no getter, so their values cannot be read
     * from outside the class.
     */
    private String longtermTaxation = "";
    private String longTerm = "";
    private String cuttOffRate = "";
    /**
     * buydate and buyDate are separate fields that differ only in case. setbuydate writes the
     * first and setbuyDate the second, and getbuyDate returns only the second, so a value given
     * through setbuydate is never returned by it.
     */
    private String buydate = "";
    private String buyDate = "";
    private String buyqty = "";
    private String buynetRate = "";
    /**
     * The getter for boughtamnt is spelled getboughtamnte, and the one for buynetRate is
     * get_buynetRate; callers must use these exact names.
     */
    private String boughtamnt = "";
    private String sellDate = "";
    private String sellQty = "";
    private String sellRate = "";
    /**
     * ncharges and nerrorFlag are write-only as well.
     */
    private String ncharges = "";
    private String saleAmt = "";
    private String nerrorFlag = "";
    /**
     * The short, long and spec figures are shown in the row; cutoffLongProLoss is kept apart from
     * longproLoss and is not shown there.
     */
    private String shortproLoss = "";
    private String longproLoss = "";
    private String cutoffLongProLoss = "";
    private String specproLoss = "";
    /**
     * noOfDays and stockQty have setters only, while nQuantity has both, so nQuantity is the only
     * quantity of the three that can be read back.
     */
    private String noOfDays = "";
    private String stockQty = "";
    private String nQuantity = "";

    public String getscripcode() {
        return scripcode;
    }

    public void setscripcode(String scripcode) {
        this.scripcode = scripcode;
    }

    public String getscripname() {
        return scripname;
    }

    public void setscripname(String scripname) {
        this.scripname = scripname;
    }

    public void setlongtermTaxation(String longtermTaxation) {
        this.longtermTaxation = longtermTaxation;
    }

    public void setlongTerm(String longTerm) {
        this.longTerm = longTerm;
    }

    public String getcuttOffRate() {
        return cuttOffRate;
    }

    public void setcuttOffRate(String cuttOffRate) {
        this.cuttOffRate = cuttOffRate;
    }

    public void setbuydate(String buydate) {
        this.buydate = buydate;
    }

    public String getbuyDate() {
        return buyDate;
    }

    public void setbuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getbuyqty() {
        return buyqty;
    }

    public void setbuyqty(String buyqty) {
        this.buyqty = buyqty;
    }

    public String get_buynetRate() {
        return buynetRate;
    }

    public void setbuynetRate(String buynetRate) {
        this.buynetRate = buynetRate;
    }

    public String getboughtamnte() {
        return boughtamnt;
    }

    public void setboughtamnt(String boughtamnt) {
        this.boughtamnt = boughtamnt;
    }

    public String getsellDate() {
        return sellDate;
    }

    public void setsellDate(String sellDate) {
        this.sellDate = sellDate;
    }

    public String getsellQty() {
        return sellQty;
    }

    public void setsellQty(String sellQty) {
        this.sellQty = sellQty;
    }

    public String getsellRate() {
        return sellRate;
    }

    public void setsellRate(String sellRate) {
        this.sellRate = sellRate;
    }

    public void setncharges(String ncharges) {
        this.ncharges = ncharges;
    }

    public String getsaleAmt() {
        return saleAmt;
    }

    public void setsaleAmt(String saleAmt) {
        this.saleAmt = saleAmt;
    }

    public void setnerrorFlag(String nerrorFlag) {
        this.nerrorFlag = nerrorFlag;
    }

    public String getshortproLoss() {
        return shortproLoss;
    }

    public void setshortproLoss(String shortproLoss) {
        this.shortproLoss = shortproLoss;
    }

    public String getlongproLoss() {
        return longproLoss;
    }

    public void setlongproLoss(String longproLoss) {
        this.longproLoss = longproLoss;
    }

    public String getcutoffLongProLoss() {
        return cutoffLongProLoss;
    }

    public void setcutoffLongProLoss(String cutoffLongProLoss) {
        this.cutoffLongProLoss = cutoffLongProLoss;
    }

    public String getspecproLoss() {
        return specproLoss;
    }

    public void setspecproLoss(String specproLoss) {
        this.specproLoss = specproLoss;
    }

    public void setnoOfDays(String noOfDays) {
        this.noOfDays = noOfDays;
    }

    public void setstockQty(String stockQty) {
        this.stockQty = stockQty;
    }

    public String getnQuantity() {
        return nQuantity;
    }

    public void setnQuantity(String nQuantity) {
        this.nQuantity = nQuantity;
    }
}

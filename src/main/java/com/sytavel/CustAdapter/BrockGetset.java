/*
 * A bean holding one exchange, jobbing percentage and minimum as display strings, empty until set,
 * which CustAdaBrokJobbing shows.
 */
package com.sytavel.CustAdapter;

/** One brokerage (jobbing) row of the client master. */
public class BrockGetset {
    /**
     * Values are kept as text exactly as received, and nothing here parses them.
     */
    private String exch = "";
    private String jobPer = "";
    private String jobMin = "";

    public String get_Exch() {
        return exch;
    }

    public void set_Exch(String exch) {
        this.exch = exch;
    }

    public String get_JobPer() {
        return jobPer;
    }

    public void set_JobPer(String jobPer) {
        this.jobPer = jobPer;
    }

    public String get_JobMin() {
        return jobMin;
    }

    public void set_JobMin(String jobMin) {
        this.jobMin = jobMin;
    }
}

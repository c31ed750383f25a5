/*
 * Static constant holder with no behaviour of its own.
 */
package com.sytavel.Common;

public class Utills {
    /** Folder, under external storage, that the shared PDF reports are written into. */
    public static final String downloadDirectory = "SytavelReports";
}

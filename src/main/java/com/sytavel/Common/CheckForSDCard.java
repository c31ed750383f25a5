/*
 * Reports whether external storage is mounted for reading and writing.
 */
package com.sytavel.Common;

import android.os.Environment;

public class CheckForSDCard {

    public boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}

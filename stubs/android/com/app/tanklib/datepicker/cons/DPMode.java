/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): picking mode of
 * the DatePicker (only single-day picking is used). Written from the app's callers.
 */
package com.app.tanklib.datepicker.cons;

public enum DPMode {
    SINGLE
}

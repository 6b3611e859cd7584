/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the days the
 * DatePicker marks, and the months that hold them. Written from the app's callers.
 */
package com.app.tanklib.datepicker.bizs.calendars;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {
    private static final DPCManager INSTANCE = new DPCManager();

    /** Months ("yyyy-M") holding marked days, in the order given. */
    public List<String> yearAndMonths = new ArrayList<String>();
    private final Set<String> decorBG = new HashSet<String>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /** Marks the days ("yyyy-M-d", unpadded), replacing earlier marks. */
    public void setDecorBG(List<String> dates) {
        decorBG.clear();
        yearAndMonths = new ArrayList<String>();
        for (String date : dates) {
            decorBG.add(date);
            String month = date.substring(0, date.lastIndexOf('-'));
            if (!yearAndMonths.contains(month)) {
                yearAndMonths.add(month);
            }
        }
    }

    public boolean isDecorBG(String date) {
        return decorBG.contains(date);
    }
}

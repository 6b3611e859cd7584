/*
 * Checks the health file screen opened from the see-a-doctor page: the age worked out from the
 * birthday, the job, which lifestyle marks are visible, the allergy, family and operation
 * histories, and the chart. series turns the chart's data into one string so a whole chart can be
 * compared at once. The chart shows blood pressure first and swaps to blood sugar or weight as
 * their labels are clicked.
 */
package com.dallavan.community.pub.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.healthfile.HealthFileActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;

import java.util.Calendar;

/** 健康档案 on the see-a-doctor tab: personal data, lifestyle, histories and the three charts. */
public class HealthFileTest extends ReportsBase {

    /**
     * Writes each data set's label, a colon and its values separated by spaces, with no separator
     * between sets. For example, it gives 体重:72.5 70.2 69.0 for a single weight set.
     */
    static String series(LineChart chart) {
        StringBuilder sb = new StringBuilder();
        LineData data = chart.getData();
        for (int i = 0; i < data.dataSets.size(); i++) {
            sb.append(data.dataSets.get(i).label).append(':');
            for (int j = 0; j < data.dataSets.get(i).entries.size(); j++) sb.append(data.dataSets.get(i).entries.get(j).val).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void fileShowsDataHistoriesAndChartsByTab() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        tap(page(main, 1), "健康档案");
        final HealthFileActivity file = next(main, HealthFileActivity.class);
        View root = decor(file);
        waitFor(() -> file.findViewById(R.id.profession).getVisibility() == View.VISIBLE);
        Calendar now = Calendar.getInstance(), birth = Calendar.getInstance();
        birth.set(1985, Calendar.MARCH, 15);
        // Age in whole years from the birthday set just above. One year is subtracted while
        // today's day of the year has not reached the birthday's, so 40 years after 1985 a day in
        // January gives 39.
        int age = now.get(Calendar.YEAR) - 1985 - (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        assertEquals(age + "岁", text(root, R.id.age));
        assertEquals("职业：教师", text(root, R.id.profession));
        // Drinking and training are shown and smoking is hidden, matching this profile's lifestyle
        // answers.
        assertEquals(View.VISIBLE, file.findViewById(R.id.drink).getVisibility());
        assertEquals(View.VISIBLE, file.findViewById(R.id.train).getVisibility());
        assertEquals(View.GONE, file.findViewById(R.id.smoke).getVisibility());
        assertEquals("青霉素过敏", text(root, R.id.allergicHistory));
        assertTrue(text(root, R.id.familyHistorys).endsWith("父亲：高血压;母亲：糖尿病"));
        assertTrue(text(root, R.id.operationHistory).endsWith("无"));

        LineChart chart = (LineChart) file.findViewById(R.id.chart);
        assertEquals("收缩压:142.0 138.0 135.0 130.0 128.0 145.0 舒张压:92.0 88.0 86.0 84.0 82.0 95.0", series(chart));
        TextView sugar = (TextView) file.findViewById(R.id.xuetang);
        // Clicking a label swaps the chart's data in place. The chosen label turns orange and goes
        // back to black once another is chosen.
        sugar.performClick();
        assertEquals("空腹血糖:5.8 5.6 餐后血糖:8.4 7.6", series(chart));
        assertEquals(file.getResources().getColor(R.color.orange), sugar.getCurrentTextColor());
        file.findViewById(R.id.tiz).performClick();
        assertEquals("体重:72.5 70.2 69.0", series(chart));
        assertEquals(file.getResources().getColor(R.color.black), sugar.getCurrentTextColor());
        file.findViewById(R.id.xueya).performClick();
        assertTrue(series(chart).startsWith("收缩压:142.0"));
    }
}

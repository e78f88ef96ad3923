/*
 * Checks display rules without the cloud or the phone. These are the HealthUtils status thresholds
 * for pressure, glucose, oxygen and blood velocity, DataRead's sorting of glucose readings into
 * meal slots with min and max folding, and the chart coordinate classes' placement of readings by
 * day and within their width. The last test also draws an overfull 20-slot chart to a bitmap
 * canvas.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prinoro.common.customview.datagraphview.DataGdGraphCordinate;
import com.prinoro.common.customview.datagraphview.DataGraphCordinate;
import com.prinoro.common.customview.datagraphview.DataRead;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataGraphCordinateMuti;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataGraphViewMuti;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataReadMuti;
import com.prinoro.common.utils.HealthUtils;
import com.prinoro.core.net.beans.BsRecord;
import com.prinoro.core.net.beans.PRequestGData.PGData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The health ranges the home and data screens colour readings by, and the chart readings' rules. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    private static final int NORMAL = HealthUtils.HEALTH_STATUS_NORMAL;
    private static final int LOW = HealthUtils.HEALTH_STATUS_LOW;
    private static final int HIGH = HealthUtils.HEALTH_STATUS_HEIGH;

    @Test
    public void pressureGlucoseAndOxygenRanges() {
        // 141 is high and 140 normal, so 140 is the top of the normal systolic range; 90 already
        // counts as low.
        assertEquals(HIGH, HealthUtils.statusHeighBp("141"));
        assertEquals(NORMAL, HealthUtils.statusHeighBp("140"));
        assertEquals(LOW, HealthUtils.statusHeighBp("90"));
        // For the diastolic value, 91 is high and 60 is low.
        assertEquals(HIGH, HealthUtils.statusLowBp("91"));
        assertEquals(LOW, HealthUtils.statusLowBp("60"));
        assertEquals(NORMAL, HealthUtils.statusHeighBp("—")); // no reading counts as normal

        // The same 6.2 is high for the GLUCOSE_TYPE_EMPTY type but normal for GLUCOSE_TYPE_HOUR2;
        // 7.9 exceeds the HOUR2 limit.
        assertEquals(HIGH, HealthUtils.statusGlugocse("6.2", HealthUtils.GLUCOSE_TYPE_EMPTY));
        assertEquals(NORMAL, HealthUtils.statusGlugocse("6.2", HealthUtils.GLUCOSE_TYPE_HOUR2));
        assertEquals(HIGH, HealthUtils.statusGlugocse("7.9", HealthUtils.GLUCOSE_TYPE_HOUR2));
        assertEquals(LOW, HealthUtils.statusGlugocse("3.8", HealthUtils.GLUCOSE_TYPE_EMPTY));

        // 95 is the lowest normal oxygen value and 94 is low.
        assertEquals(LOW, HealthUtils.statusOxygen("94"));
        assertEquals(NORMAL, HealthUtils.statusOxygen("95"));
        assertEquals(LOW, HealthUtils.statusBloodVelocity("199"));
    }

    @Test
    public void glucoseReadingsGoToTheirMealSlotAndFoldIntoMinAndMax() {
        DataRead r = new DataRead();
        r.importBsData("6.5", "3", 0L);   // before lunch: slot 2
        r.importBsData("9.1", "9", 0L);   // past the last section: the bedtime slot
        // The seed passed to getMinVal and getMaxVal is folded in with the readings: min(100, 6.5,
        // 9.1) is 6.5 and max(0, 6.5, 9.1) is 9.1.
        assertEquals(6.5f, r.getMinVal(100f), 0.001f);
        assertEquals(9.1f, r.getMaxVal(0f), 0.001f);
        assertEquals(50f, new DataRead().getMinVal(50f), 0.001f); // an empty day keeps the seed
        // getType is checked for the two filled slots: slot 2 must give 1 and slot 6 must give 3.
        assertEquals(1, r.getType(2));
        assertEquals(3, r.getType(6));
    }

    /**
     * Builds a BsRecord with only its upload time, type and value set.
     */
    private static BsRecord record(String time, int type, float val) {
        BsRecord r = new BsRecord();
        r.uploadTime = time;
        r.type = type;
        r.val = val;
        return r;
    }

    @Test
    public void chartsPlaceEachReadingOnItsDayWithinTheirWidth() {
        // the glucose chart: each record on the day it was taken, the newest day first
        DataGraphCordinate days = new DataGraphCordinate(960, new ArrayList<>(Arrays.asList(
                record("2026-12-09 20:00:00", 7, 8.0f), record("2026-12-10 08:00:00", 1, 5.5f))), 7f, 4f);
        // Index 0 holds the later day, 2026-12-10, so its max is 5.5; the day before sits at index
        // 1 with 8.0.
        assertEquals(5.5f, days.readDataList.get(0).getMaxVal(0f), 0.001f);
        assertEquals(8.0f, days.readDataList.get(1).getMaxVal(0f), 0.001f);

        // the 30-day chart's last day lies inside its width
        DataGdGraphCordinate month = new DataGdGraphCordinate(960, new ArrayList<PGData>(), 7f, 4f);
        // xPointXAxis holds the x positions of the xSegment days; the last one must be strictly
        // less than the chart's wdith.
        assertTrue(month.xPointXAxis[month.xSegment - 1] < month.wdith);

        // the 20-slot chart draws a page of more readings than it has slots
        List<OcuDataReadMuti> reads = new ArrayList<>();
        // 21 readings, one a day from 2026-11-01 to 2026-11-21, which is one more than the chart's
        // 20 slots.
        for (int i = 1; i <= 21; i++) {
            OcuDataReadMuti r = new OcuDataReadMuti();
            r.setDate(String.format("2026-11-%02d 08:00:00", i));
            r.setValue(new String[]{"120", "80"});
            reads.add(r);
        }
        OcuDataGraphViewMuti view = new OcuDataGraphViewMuti(RuntimeEnvironment.getApplication());
        view.figure(new OcuDataGraphCordinateMuti(960, reads, 190f, 40f, true));
        // A 600 by 960 ARGB bitmap gives draw a real canvas; there is no assertion, so the test
        // fails only if figure or draw throws.
        view.draw(new Canvas(Bitmap.createBitmap(600, 960, Bitmap.Config.ARGB_8888)));
    }
}

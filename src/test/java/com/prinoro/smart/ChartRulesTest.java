package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import com.prinoro.common.customview.datagraphview.DataRead;
import com.prinoro.common.utils.HealthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The health ranges the home and data screens colour readings by, and the chart readings' rules. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    private static final int NORMAL = HealthUtils.HEALTH_STATUS_NORMAL;
    private static final int LOW = HealthUtils.HEALTH_STATUS_LOW;
    private static final int HIGH = HealthUtils.HEALTH_STATUS_HEIGH;

    @Test
    public void pressureGlucoseAndOxygenRanges() {
        assertEquals(HIGH, HealthUtils.statusHeighBp("141"));
        assertEquals(NORMAL, HealthUtils.statusHeighBp("140"));
        assertEquals(LOW, HealthUtils.statusHeighBp("90"));
        assertEquals(HIGH, HealthUtils.statusLowBp("91"));
        assertEquals(LOW, HealthUtils.statusLowBp("60"));
        assertEquals(NORMAL, HealthUtils.statusHeighBp("—")); // no reading counts as normal

        assertEquals(HIGH, HealthUtils.statusGlugocse("6.2", HealthUtils.GLUCOSE_TYPE_EMPTY));
        assertEquals(NORMAL, HealthUtils.statusGlugocse("6.2", HealthUtils.GLUCOSE_TYPE_HOUR2));
        assertEquals(HIGH, HealthUtils.statusGlugocse("7.9", HealthUtils.GLUCOSE_TYPE_HOUR2));
        assertEquals(LOW, HealthUtils.statusGlugocse("3.8", HealthUtils.GLUCOSE_TYPE_EMPTY));

        assertEquals(LOW, HealthUtils.statusOxygen("94"));
        assertEquals(NORMAL, HealthUtils.statusOxygen("95"));
        assertEquals(LOW, HealthUtils.statusBloodVelocity("199"));
    }

    @Test
    public void glucoseReadingsGoToTheirMealSlotAndFoldIntoMinAndMax() {
        DataRead r = new DataRead();
        r.importBsData("6.5", "3", 0L);   // before lunch: slot 2
        r.importBsData("9.1", "9", 0L);   // past the last section: the bedtime slot
        assertEquals(6.5f, r.getMinVal(100f), 0.001f);
        assertEquals(9.1f, r.getMaxVal(0f), 0.001f);
        assertEquals(50f, new DataRead().getMinVal(50f), 0.001f); // an empty day keeps the seed
        assertEquals(1, r.getType(2));
        assertEquals(3, r.getType(6));
    }
}

/*
 * Checks the two strings a CountdownTimer hands its listener once the release moment has passed.
 * Joda's clock is pinned to a known instant for each tick and unpinned after the test.
 */
package com.garnonia.fallout4countdown;

import static org.junit.Assert.*;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    String[] shown;

    String[] tickAt(DateTime now) {
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        CountdownTimer timer = new CountdownTimer();
        timer.setCountdownTimerListener(countdownTime -> shown = countdownTime.clone());
        timer.cdTimer.onTick(0);
        return shown;
    }

    @After
    public void restore() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void afterReleaseCountsDaysSinceAndFoldsYearsIntoMonths() {
        assertArrayEquals(new String[] {"00mo 00wk 02d ", "06:00:00"},
                tickAt(new DateTime(2015, 11, 12, 6, 0, 0)));
        // From the 2015-11-10 release, 14 months reach 2017-01-10, one week reaches 01-17 and
        // three days reach 01-20, so the extra year is shown as 12 more months.
        assertArrayEquals(new String[] {"14mo 01wk 03d ", "00:00:01"},
                tickAt(new DateTime(2017, 1, 20, 0, 0, 1)));
    }
}

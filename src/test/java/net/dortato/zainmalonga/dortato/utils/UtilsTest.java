/*
 * Tests three utility classes. MaterialColor picks from the mdcolor_random array, MusicUtils
 * converts between milliseconds, timer text and seek-bar progress, and DateUtil formats with the
 * JVM's default locale and time zone.
 */
package net.dortato.zainmalonga.dortato.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.dortato.zainmalonga.dortato.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void materialColorReturnsTheColoursOfTheArrayAtTheRuledPositions() {
        Context context = RuntimeEnvironment.getApplication();
        int[] colors = context.getResources().getIntArray(R.array.mdcolor_random);
        // Ten colours, which bounds the positions the calls below can map to.
        assertEquals(10, colors.length);

        int random = MaterialColor.getColor(context);
        // The random pick is only checked to be one of the array's values. Its hex form is the
        // failure message.
        assertTrue(Integer.toHexString(random), java.util.Arrays.stream(colors).anyMatch(c -> c == random));
        // These pin how indices map to positions: 4 stays 4, 12 gives position 7 and -3 gives
        // position 1.
        assertEquals(colors[4], MaterialColor.getColor(context, "", 4));
        assertEquals(colors[7], MaterialColor.getColor(context, "", 12));
        assertEquals(colors[1], MaterialColor.getColor(context, "", -3));
    }

    @Test
    public void musicUtilsConvertsBetweenTimeAndProgress() {
        MusicUtils music = new MusicUtils();
        // 3,725,000 ms is 1 h 2 min 5 s, shown as "1:2:05" with unpadded hour and minutes. 270,000
        // ms is 4 min 30 s and has no hour part.
        assertEquals("1:2:05", music.milliSecondsToTimer(3725000));
        assertEquals("4:30", music.milliSecondsToTimer(270000));
        // 30,000 ms of a 120,000 ms track is a quarter, returned as 2500.
        assertEquals(2500, music.getProgressSeekBar(30000, 120000));
        assertEquals(4000, music.progressToTimer(5000, 9999));
    }

    @Test
    public void dateUtilFormatsInTheDefaultLocaleAndTimeZone() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Both defaults are global to the JVM, so the finally block restores them even when an
        // assertion fails.
        try {
            Locale.setDefault(Locale.FRANCE);
            TimeZone.setDefault(TimeZone.getTimeZone("Africa/Kinshasa"));
            Date date = new Date(1700000000000L);
            // Kinshasa is one hour ahead of UTC, so the zone set above decides the hour shown.
            assertEquals("14 nov. 2023", DateUtil.displayDate(date));
            assertEquals("14 nov. 2023, 23:13:20", DateUtil.displayDateTime(date));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}

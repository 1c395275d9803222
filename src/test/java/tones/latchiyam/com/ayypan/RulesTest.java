package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tones.latchiyam.utils.SongsDetail;
import tones.latchiyam.utils.Utilities;

public class RulesTest {

    private final Utilities utils = new Utilities();

    @Test
    public void timeTextShowsHoursOnlyWhenThereAreAny() {
        assertEquals("0:00", utils.milliSecondsToTimer(999));
        assertEquals("1:05", utils.milliSecondsToTimer(65000));
        assertEquals("2:03:04", utils.milliSecondsToTimer(7384000));
    }

    @Test
    public void progressConvertsBothWays() {
        assertEquals(40, (int) utils.getProgressPercentage(2000, 5000));
        assertEquals(2000, utils.progressToTimer(40, 5000));
        // Ten hours at full progress does not overflow an int on the way.
        assertEquals(36000000, utils.progressToTimer(100, 36000000));
    }

    @Test
    public void titleComesFromTheFieldNameWithEachWordCapitalised() throws Exception {
        assertEquals("night song", SongsDetail.getFileName(R.raw.class.getField("night_song")));
        assertEquals("Night Song", SongsDetail.getCapsWord("night song"));
        assertEquals("A  Tone", SongsDetail.getCapsWord("a  tone"));
    }
}

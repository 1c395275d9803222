/*
 * Plain JUnit checks of helpers that need no Android runtime.
 */
package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tones.latchiyam.utils.SongsDetail;
import tones.latchiyam.utils.Utilities;

public class RulesTest {

    private final Utilities utils = new Utilities();

    @Test
    public void timeTextShowsHoursOnlyWhenThereAreAny() {
        assertEquals("1:05", utils.milliSecondsToTimer(65000));
        // 7384000 ms is 2 h, which is 7200000, plus 184000 ms, giving 3 min 4 s.
        assertEquals("2:03:04", utils.milliSecondsToTimer(7384000));
    }

    @Test
    public void progressToTimerDoesNotOverflow() {
        // 100 * 36000000 exceeds the int range, so the long multiplication keeps the result exact.
        assertEquals(36000000, utils.progressToTimer(100, 36000000));
    }

    @Test
    public void everyWordOfATitleIsCapitalised() {
        assertEquals("A  Tone", SongsDetail.getCapsWord("a  tone"));
    }
}

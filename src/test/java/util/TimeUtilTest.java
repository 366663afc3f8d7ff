package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void monthBoundsAndStrictDates() {
        assertEquals("29/02/2024", TimeUtil.getStringByDate(TimeUtil.getMonthEndDay(TimeUtil.getDateByString("15/02/2024", "10:30"))));
        assertEquals("01/02/2024", TimeUtil.getStringByDate(TimeUtil.getMonthStartDay(TimeUtil.getDateByString("15/02/2024"))));
        // AccountMonthPostingDialog: a month starting 31/01 ends the day before 29/02
        assertEquals("28/02/2024", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.adjustMonth(TimeUtil.getDateByString("31/01/2024"), 1), -1)));
        assertFalse(TimeUtil.isValidDateString("31/02/2024"));
        assertFalse(TimeUtil.isValidTimeString("12:30x"));
        assertNull(TimeUtil.adjustDate(null, 1));
    }
}

package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArithTest {

    @Test
    void exactSumsAndHalfUpAmounts() {
        assertEquals(0.3, Arith.add(0.1, 0.2));
        assertEquals("1,234.57", Arith.formatAmount(1234.565));
    }
}

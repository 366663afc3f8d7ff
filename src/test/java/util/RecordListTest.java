/*
 * Checks RecordList's grouping, lookups, column sum, duplicate index, uniq and sort, and its
 * pairing with RecordListSet. The receipts fixture has upper-case labels with Long and BigDecimal
 * values. The tests look it up with lower-case names and Integer keys, so names match regardless
 * of case and numbers match by value across types.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class RecordListTest {

    /** Rows as a query returns them: upper-case labels, BIGINT and DECIMAL values. */
    private static RecordList receipts() {
        RecordList r = new RecordList(new String[]{"MEMBER_SEQ", "YYYY", "MM", "AMOUNT"});
        r.addItem(new Object[]{5L, 2024L, 11L, new BigDecimal("10.50")});
        r.addItem(new Object[]{7L, 2024L, 12L, new BigDecimal("3.00")});
        r.addItem(new Object[]{5L, 2025L, 1L, new BigDecimal("2.25")});
        return r;
    }

    @Test
    void groupsAndLookupsMatchNumbersByValue() {
        RecordList r = receipts();
        // The lower-case name and int 5 still find member 5's two Long rows, kept in their
        // original order.
        RecordList items = r.getGroupItems("member_seq", 5);
        assertEquals(2, items.size());
        // Row 1 of the group is the third fixture row, whose amount is 2.25.
        assertEquals(2.25, items.getD("amount", 1));
        // (2025, 1) is row 1 of member 5's rows; (2024, 12) belongs to member 7, so it is not
        // found and gives -1.
        assertEquals(1, items.indexOf(new String[]{"yyyy", "mm"}, new Integer[]{2025, 1}));
        assertEquals(-1, items.indexOf(new String[]{"yyyy", "mm"}, new Integer[]{2024, 12}));
        assertTrue(r.getGroupItems("member_seq", -1).isEmpty());
        // 10.50 + 2.25 = 12.75, returned as a double.
        assertEquals(12.75, items.getColumnSum("amount"));
    }

    @Test
    void nonUniqueIndexIsTheLaterDuplicate() {
        RecordList r = new RecordList(new String[]{"code"});
        r.addItem(new Object[]{"A"});
        r.addItem(new Object[]{"B"});
        // With A and B every code is distinct, giving -1. After a second A is added the result is
        // 2, the later copy, not 0.
        assertEquals(-1, r.getColNonUniqueIndex(new String[]{"code"}));
        r.addItem(new Object[]{"A"});
        assertEquals(2, r.getColNonUniqueIndex(new String[]{"code"}));
    }

    /** The root-group case of MemberGroupPanels: members with root rows but none non-expired. */
    @Test
    void uniqAndLeftOnlyLeaveOutMembersWithAnActiveRow() {
        RecordList rows = new RecordList(new String[]{"member_seq", "expired"});
        rows.addItem(new Object[]{8, "Y"});
        rows.addItem(new Object[]{5, "Y"});
        rows.addItem(new Object[]{5, "N"});
        rows.addItem(new Object[]{8, "Y"});
        RecordList unique = rows.uniq(new String[]{"member_seq"});
        assertEquals(2, unique.size());
        // The left side is each member once (8 and 5). The right side holds only non-expired rows,
        // which belong to member 5 alone. Matched on member_seq, 8 is left only and 5 is in the
        // intersection.
        RecordListSet set = new RecordListSet(unique, rows.getGroupItems("expired", "N"), new String[]{"member_seq"});
        assertEquals(1, set.getLeftOnly().size());
        assertEquals(8, set.getLeftOnly().getI("member_seq"));
        assertEquals(5, set.getIntersectOfLeft().getI("member_seq"));
    }

    @Test
    void sortsByColumnsInTurnWithNullsFirst() {
        RecordList r = new RecordList(new String[]{"display_seq", "name"});
        r.addItem(new Object[]{2, "A"});
        r.addItem(new Object[]{1, "B"});
        r.addItem(new Object[]{1, "A"});
        r.addItem(new Object[]{null, "C"});
        // Sorts by display_seq, then by name on ties, with null first: C (null), A (1), B (1), A
        // (2), which reads CABA.
        r.sort("display_seq,name");
        assertEquals("CABA", r.getS("name", 0) + r.getS("name", 1) + r.getS("name", 2) + r.getS("name", 3));
    }
}

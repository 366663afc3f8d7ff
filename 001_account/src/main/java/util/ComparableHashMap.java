package util;

import java.util.HashMap;

/**
 * One row of a RecordList: column name (lower case) to value.
 */
public class ComparableHashMap extends HashMap<String, Object> {
}

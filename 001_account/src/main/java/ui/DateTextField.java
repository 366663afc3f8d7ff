package ui;

import java.sql.Timestamp;

import javax.swing.JTextField;

import util.TimeUtil;

/**
 * Text field holding a date as TimeUtil writes it (dd/MM/yyyy).
 */
public class DateTextField extends JTextField {

    public DateTextField() {
        this(null);
    }

    public DateTextField(Timestamp date) {
        super(TimeUtil.getStringByDate(date), 8);
    }

    public String getInput() {
        return getText().trim();
    }

    // null when empty or not a date
    public Timestamp getDate() {
        return TimeUtil.getDateByString(getInput());
    }
}

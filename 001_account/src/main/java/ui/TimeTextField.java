package ui;

import java.sql.Timestamp;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

import util.TimeUtil;

/**
 * Text field holding a time as TimeUtil writes it (HH:mm). Its value is the last valid time
 * entered (or ""); invalid text stays in the field for validation to report.
 */
public class TimeTextField extends JFormattedTextField {

    public TimeTextField(Timestamp time) {
        super(new TimeFormatter());
        setColumns(4);  // HH:mm fits where the layout gives no width
        setFocusLostBehavior(COMMIT);
        setValue(TimeUtil.getStringByTime(time));
    }

    // Accepts "" and valid times, as text
    private static class TimeFormatter extends DefaultFormatter {
        TimeFormatter() {
            setOverwriteMode(false);
        }

        public Object stringToValue(String s) throws ParseException {
            s = s.trim();
            if (!s.equals("") && !TimeUtil.isValidTimeString(s)) throw new ParseException(s, 0);
            return s;
        }
    }

    public String getInput() {
        return getText().trim();
    }

    // The text when it is a valid time, else the last valid time
    public String getCommittedInput() {
        try {
            commitEdit();
        } catch (ParseException e) {
        }
        return (String) getValue();
    }

    // The time on the given date (dd/MM/yyyy)
    public Timestamp getTime(String date) {
        return TimeUtil.getDateByString(date, getInput());
    }
}

package util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Validate the input data
 */
public class Validation {

    private Vector g_Data = null;
    /**
     * Messages accumulate for the life of this object. Each isValid call re-runs every check and
     * appends again.
     */
    private StringBuffer g_ErrMsg = new StringBuffer("");

    /**
     * set up the validation
     */
    public Validation() {
        g_Data = new Vector();
    }

    ///////////////////////////////////////////////////////
    // Add data to a validator object                    //
    ///////////////////////////////////////////////////////
    /**
     * Add String value to the validation
     *
     * @param value : the value of the target
     * @param name : displayed error message in the data dialog
     * @param validator : "R" for required, "D" for date, "T" for time, "I" for
     * integer
     */
    public void add(String value, String name, String validator) {
        String[] term = {value, name, validator};
        g_Data.add(term);
    }

    /**
     * Add int value to the validation
     *
     * @param value : the value of the target
     * @param name : displayed error message in the data dialog
     * @param validator : "R" for required, "D" for date, "T" for time, "I" for
     * integer
     */
    public void add(int value, String name, String validator) {
        add(String.valueOf(value), name, validator);
    }

    /**
     * Add double value to the validation
     *
     * @param value : the value of the target
     * @param name : displayed error message in the data dialog
     * @param validator : "R" for required, "D" for date, "T" for time, "I" for
     * integer
     */
    public void add(double value, String name, String validator) {
        // A double always becomes text such as "5.0", so an "I" check on it reports an error.
        add(String.valueOf(value), name, validator);
    }

    /**
     * Add boolean value to the validation
     *
     * @param value : the value of the target
     * @param name : displayed error message in the data dialog
     * @param validator : "R" for required, "D" for date, "T" for time, "I" for
     * integer
     */
    public void add(boolean value, String name, String validator) {
        add(String.valueOf(value), name, validator);
    }

    ////////////////////////////////////////////////
    // run all validation                         //
    ////////////////////////////////////////////////
    /**
     * validate and show any errors in a message dialog
     *
     * @return if should save current data
     */
    public boolean isValid() {
        return isValid(false);
    }

    /**
     * validate and open a confirm dialog to ask if continue to save the data
     *
     * @return if should save current data
     */
    public boolean askValid() {
        return isValid(true);
    }

    /**
     * validate the data
     *
     * @param askConfirm : if errors are found, ask whether to continue instead of only showing them
     * @return if should save current data
     */
    public boolean isValid(boolean askConfirm) {
        String[] term;
        int data_size = g_Data.size();
        for (int i = 0; i < data_size; i++) {
            term = (String[]) g_Data.elementAt(i);
            if (term.length == 3) {
                check(term[0], term[1], term[2]);
            }
        }
        boolean blnSave = true;

        // With no errors, this returns true and shows no dialog. With askConfirm, answering Yes
        // saves despite the errors.
        if (g_ErrMsg.length() != 0) {
            if (askConfirm) {
                blnSave = WinUtil.getConfirm(null, "以下資料存在疑問, 要繼續嗎?\n" + g_ErrMsg.toString());
            } else {
                JOptionPane.showMessageDialog(null, g_ErrMsg.toString(), "資料輸入錯誤", JOptionPane.INFORMATION_MESSAGE);
                blnSave = false;
            }
        }
        return blnSave;
    }

    ////////////////////////////////////////
    // Single checker                     //
    ////////////////////////////////////////
    /**
     * check validation of a single entry
     *
     * @param value
     * @param name
     * @param validator
     */
    public void check(String value, String name, String validator) {
        // Surrounding commas let the validator be a list such as "R,I", and keep ",R," from
        // matching inside "RT".
        validator = "," + validator + ",";

        // R, D and T are exclusive, and every failing branch returns, so each field reports at
        // most one message.
        if (validator.indexOf(",R,") != -1 && value.equals("")) {
            g_ErrMsg.append("請輸入" + name + "\n");
            return;
        } else if (validator.indexOf(",D,") != -1 && !TimeUtil.isValidDateString(value) && !value.equals("")) {
            g_ErrMsg.append(name + "不是一個正確日期或不是\"日/月/年\"格式" + "\n");
            return;
        } else if (validator.indexOf(",T,") != -1 && !TimeUtil.isValidTimeString(value) && !value.equals("")) {
            g_ErrMsg.append(name + "不是一個正確時間或不是\"時:分\"格式" + "\n");
            return;
        }
        if (validator.indexOf(",I,") != -1 && !value.equals("")) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                g_ErrMsg.append(name + "不是一個正確的整數" + "\n");
                return;
            }
        }
        if (validator.indexOf(",F,") != -1 && !value.equals("")) {
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException e) {
                g_ErrMsg.append(name + "不是一個正確的點數" + "\n");
                return;
            }
        }
        // Only the exact text "true" passes, as produced by the boolean add. The name itself is
        // the whole message, and the checks after this one are skipped.
        if (validator.indexOf(",RT,") != -1) {
            if (!value.equals("true")) {
                g_ErrMsg.append(name + "\n");
            }
            return;
        }
        if (validator.indexOf(",GTZ,") != -1 && !value.equals("")) {
            try {
                double tmp = Double.parseDouble(value);
                if (tmp <= 0) {
                    g_ErrMsg.append(name + "必須大於零" + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (validator.indexOf(",GEZ,") != -1 && !value.equals("")) {
            try {
                double tmp = Double.parseDouble(value);
                if (tmp < 0) {
                    g_ErrMsg.append(name + "不可少於零" + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (validator.indexOf(",CBNVIR,") != -1 && !value.equals("")) {
            try {
                int tmp = Integer.parseInt(value);
                // Zero or a negative integer is reported as if the field were not entered. A value
                // such as "1.5" passes silently.
                if (tmp <= 0) {
                    g_ErrMsg.append("請輸入" + name + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (validator.indexOf(",EMAIL,") != -1 && !value.equals("")) {
            Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
            Matcher m = p.matcher(value);
            if (!m.matches()) {
                g_ErrMsg.append(name + "的電郵地址格式不正確" + "\n");
            }
        }
        if (validator.indexOf(",EQ,") != -1 && !value.equals("")) {
            try {
                double tmp = Double.parseDouble(value);
                // Passes only when the value is exactly zero.
                if (tmp != 0) {
                    g_ErrMsg.append(name + "必須相同" + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
    }
}

/*
 * Static helpers for the account program: error logging through MsgOut, LIKE-pattern padding, file
 * copying, patterned ID checking and generation, check digits, status-table lookups, MD5 hex
 * digests, icon scaling and opening files through cmd.exe. ID formats are literal text mixed with
 * bracketed tokens such as [yyyy], [yy], [MM] and [#n]. The validate methods check that grammar
 * before use. getNextID hands off to formatID, which expands date tokens from TimeUtil's current
 * date. It fills numeric tokens from a database sequence or the highest stored value, zero-padded
 * by genIDs. No state is kept between calls.
 */
package util;

import database.DBUtil;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;

import system.MsgOut;

/**
 * General utility methods
 */
public class Tools {

    /**
     * Write exception
     *
     * @param err_msg
     */
    public static void writeException(String err_msg) {
        // Wraps the text in a new Exception so it is passed to MsgOut.write as an exception rather
        // than as plain text.
        MsgOut.write(new Exception(err_msg));
    }

    /**
     * Write error
     *
     * @param err_msg
     */
    public static void writeError(String err_msg) {
        MsgOut.write(err_msg);
        return;
    }

    /**
     * Write error
     *
     * @param e
     */
    public static void writeError(Exception e) {
        MsgOut.write(e);
        return;
    }

    /**
     * Add "%" to the input string
     *
     * @param input : string length > 0
     */
    public static String pad(String input) {
        // Null and empty both give "" rather than "%%"; for example "ab" becomes "%ab%".
        if (input == null || input.equals("")) {
            return "";
        } else {
            return new StringBuilder("%").append(input).append("%").toString();
        }
    }

    /**
     * Copy file
     */
    public static void copyFile(String in_path,
            String out_path) {
        // Try-with-resources closes both channels even when the transfer throws; the exception is
        // only logged, so the caller gets no signal that the copy did not happen.
        try (FileChannel srcChannel = new FileInputStream(in_path).getChannel();
             FileChannel destChannel = new FileOutputStream(out_path).getChannel()) {
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
        } catch (Exception e) {
            Tools.writeError(e);
        }
    }

    /**
     * Validate the ID format string
     */
    public static boolean validateIdFormat(String formatStr) {
        // A null formatStr throws here. As an example, "AC[yyyy][#4]" passes with the tokens yyyy
        // and #4, and text with no brackets passes as a fixed ID.
        int idx1 = formatStr.indexOf("["), idx2 = -1;
        if (idx1 == -1) {
            return true;
        } // no [] means it is a fixed string
        while (idx1 != -1) {
            idx2 = formatStr.indexOf("]", idx1); // there is no end tag
            if (idx2 == -1) {
                return false;
            }

            String format = formatStr.substring(idx1 + 1, idx2);
            if (format.equals("")) {
                return false;
            } // no content in the tags
            //contains yyyy, yy, MM, #
            if (format.substring(0, 1).equals("#")) { // check the format specification string
                try {
                    Integer.parseInt(format.substring(1, format.length()));
                }
                catch (NumberFormatException e) {
                    return false;
                }
            } else {
                if (!format.equals("yyyy") && !format.equals("yy") && !format.equals("MM")) {
                    return false;
                }
            }
            // The search resumes after the closing bracket, so literal text between tokens is not
            // checked here.
            idx1 = formatStr.indexOf("[", idx2);
        }
        return true;
    }

    /**
     * Validate the member ID format string in DB
     */
    public static boolean validateMemberIdFormat(String formatStr) {
        // Running the syntax check first means every '[' below has a matching ']' and non-empty
        // content, so the substring and parseInt calls cannot fail.
        if (!Tools.validateIdFormat(formatStr)) {
            return false;
        }
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int len = 0;
        int idx1 = -1, idx2 = -1;
        String format = "";
        for (int i = 0; i < formatStr.length(); i++) {
            char c = formatStr.charAt(i);
            if (c == '[') {
                idx1 = i;
                idx2 = formatStr.indexOf("]", idx1);
                format = formatStr.substring(idx1 + 1, idx2);
                if (format.substring(0, 1).equals("#")) {
                    // A #n token counts n characters and a date token counts its pattern length.
                    // For example, "M[yy][#6]" totals 1+2+6 = 9, while "MB[yyyy][#6]" totals 12
                    // and is rejected.
                    len += Integer.parseInt(format.substring(1, format.length()));
                } else {
                    len += format.length();
                }
                // Jumps to the ']' so the loop's increment continues just past the token.
                i = idx2;
            } else {
                if (chars.indexOf(c) == -1) {
                    return false;
                }
                len += 1;
            }
        }
        if (len <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Validate the member ID format string for check digit use
     */
    public static boolean validateMemberIdForCheckDigit(String s) {
        // Applies the same alphanumeric and 10-character limit to a literal ID string, with no
        // token parsing; an empty string passes.
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (chars.indexOf(c) == -1) {
                return false;
            }
            len += 1;
        }
        if (len <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Validate the display_name format string
     */
    public static boolean validateDisplayNameFormat(String formatStr) {
        int idx1 = formatStr.indexOf("["), idx2 = -1;
        // Unlike validateIdFormat, a format without tokens is rejected, and only [n1] and [n2]
        // tokens are allowed; the text between them is not checked.
        if (idx1 == -1) {
            return false;
        } // no [] means it is a fixed string
        while (idx1 != -1) {
            idx2 = formatStr.indexOf("]", idx1); // there is no end tag
            if (idx2 == -1) {
                return false;
            }

            String format = formatStr.substring(idx1 + 1, idx2);
            if (format.equals("")) {
                return false;
            } // no content in the tags
            // contains n1, n2
            if (!format.equals("n1") && !format.equals("n2")) {
                return false;
            }
            idx1 = formatStr.indexOf("[", idx2);
        }
        return true;
    }

    /**
     * Return the next ID
     */
    public static String getNextID(String formatStr,
            String table,
            String column) {
        // An increment of 1 asks for the number after the current highest one.
        return Tools.formatID(formatStr, table, column, 1);
    }

    /**
     * Return the current (or incremental) ID
     */
    public static String formatID(String formatStr,
            String table,
            String column,
            int inc) {

        String outputstr = "";
        Timestamp today = TimeUtil.getCurrentDate(); //* to get today's date
        int idx1 = formatStr.indexOf("[");
        if (idx1 == -1) {
            return formatStr;
        } // no [] means it is a fixed string
        // Output is built left to right: the literal prefix, then each expanded token, then the
        // literal text up to the next '['.
        outputstr = formatStr.substring(0, idx1);
        int idx2 = -1;
        while (idx1 != -1) {
            idx2 = formatStr.indexOf("]", idx1); // there is no end tag
            if (idx2 == -1) {
                // An unclosed token stops expansion, so everything from that '[' onward is left
                // out of the result.
                break;
            }
            String format = formatStr.substring(idx1 + 1, idx2);
            String converted = "";
            if (format.equals("yyyy") || format.equals("yy") || format.equals("MM")) {
                SimpleDateFormat df = new SimpleDateFormat(format);
                converted = df.format(today, new StringBuffer(), new FieldPosition(DateFormat.MONTH_FIELD)).toString();
            } else {
                if (format.substring(0, 1).equals("#")) {
                    int num = 0; // default starting number
                    int num_length = Integer.parseInt(format.substring(1, format.length()));
                    // For member_id_seq the number comes from the database sequence, and inc is
                    // zeroed so the returned value is used without an offset.
                    if (table.equals("member_id_seq")) {
                        num = DBUtil.getNextValueFor("member_id_seq", null);
                        inc = 0;
                    } else {
                        // Finds the largest stored value containing the text built so far. It
                        // reads num_length characters after that text as the current number. For
                        // example, format "AC-[#4]" with max "AC-0041" gives num 41, and with inc
                        // 1 the result is "AC-0042".
                        String sql = new StringBuilder("select max(").append(column).append(") as nx from ").append(table).append(" where ").append(column).append(" like ?").toString();
                        RecordList r = DBUtil.run(sql, new Object[]{"%" + outputstr + "%"});
                        String nx = r.getS("nx", 0);
                        // An empty result means no matching row, so num stays 0 and the first ID
                        // gets number inc, for example "0001".
                        if (!nx.equals("")) {
                            int num_start_pos = nx.indexOf(outputstr) + outputstr.length();
                            try {
                                // Math.min keeps the substring inside a stored value that is
                                // shorter than prefix plus num_length.
                                num = Integer.parseInt(nx.substring(num_start_pos, Math.min(nx.length(), num_start_pos + num_length)));
                            } catch (NumberFormatException e) {
                                // no number after the prefix: num stays 0
                            }
                        }
                    }
                    // genIDs only pads, so a number with more digits than num_length is kept whole
                    // rather than cut.
                    converted = Tools.genIDs("", num_length, num + inc);
                }
            }
            outputstr += converted; // Add the converted part to the output
            idx1 = formatStr.indexOf("[", idx2); // finds the next [
            outputstr += formatStr.substring(idx2 + 1, (idx1 != -1 ? idx1 : formatStr.length()));
        }
        return outputstr;
    }

    /**
     * Generate a check digit
     */
    public static String genCheckDigit(String s) {
        // Inputs longer than 10 characters yield "" instead of a digit.
        if (s.length() > 10) {
            return "";
        }
        // Weights run from length+1 down to 2. For "123" the weights are 4, 3 and 2, giving a sum
        // of 4+6+6 = 16; 16 % 11 = 5, so cd = 6. Letters count through getNumericValue as 10 to
        // 35.
        int sum = 0, mul = s.length() + 1;
        for (int i = 0; i < s.length(); i++) {
            sum += (mul - i) * Character.getNumericValue(s.charAt(i));
        }
        int cd = 11 - (sum % 11);
        // A remainder of 1 gives 10, mapped to "0", and a remainder of 0 gives 11, mapped to "A",
        // so the result is always one character.
        if (cd == 10) {
            return "0";
        }
        if (cd == 11) {
            return "A";
        }
        return "" + cd;
    }

    /**
     * Build an ID from the prefix and the zero-padded sequence number
     *
     * @param prefix
     * @param digit_length
     * @param seq
     */
    public static String genIDs(String prefix, int digit_length, int seq) {
        String seq_str = String.valueOf(seq);
        String zero = "";
        // Pads to digit_length: seq 42 with length 4 gives "0042", and seq 12345 with length 4
        // adds no zeros and gives "12345".
        for (int i = 0; i < digit_length - seq_str.length(); i++) {
            zero += "0";
        }
        return prefix + zero + seq_str;
    }

    /**
     * get the status name
     */
    public static String getStatusName(Object[] map, String code) {
        // Each map entry is cast to String[] as {code, name, ...}; the first matching code wins,
        // and no match yields "".
        for (int i = 0; i < map.length; i++) {
            if (((String[]) map[i])[0].equals(code)) {
                return ((String[]) map[i])[1];
            }
        }
        return "";
    }

    /**
     * get the status item
     */
    public static String[] getStatusItem(Object[] map, String code) {
        // Returns the whole matching entry, or an empty array when no code matches.
        for (int i = 0; i < map.length; i++) {
            if (((String[]) map[i])[0].equals(code)) {
                return (String[]) map[i];
            }
        }
        return new String[]{};
    }

    /**
     * get the string's MD5 digest as hex
     */
    public static String md5(String s) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can digest
            // differently on machines with different defaults.
            md.update(s.getBytes());

            byte[] b = md.digest();
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF treats the byte as unsigned, and the padding keeps two hex
                // digits per byte, giving 32 characters for the 16-byte MD5.
                String tmp = Integer.toHexString(0xFF & b[i]);
                if (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                hexString.append(tmp);
            }
        } catch (NoSuchAlgorithmException nsae) {
        }
        return hexString.toString();
    }

    /**
     * Get the ImageIcon with customized width and height
     */
    public static ImageIcon getScaledImage(String image_path,
            int width,
            int height) {
        ImageIcon icon = new ImageIcon(image_path);
        // A new ImageIcon is built around the scaled Image because getScaledInstance returns an
        // Image, not an icon.
        return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT));
    }

    /**
     * Open a file with its associated program via the command line
     */
    public static void openFileByCmd(String filePath) {
        // Each character is prefixed with '^', the cmd.exe escape character, so characters such as
        // & in the path are taken literally; "a&b" becomes "^a^&^b".
        char[] filePathArray = filePath.toCharArray();
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < filePathArray.length; i++) {
            path.append("^");
            path.append(filePathArray[i]);
        }
        try {
            Runtime.getRuntime().exec(new StringBuilder("cmd.exe /c \"").append(path.toString()).append("\"").toString());
            // Blocks the calling thread for 3 seconds after starting the command; the started
            // process itself is not waited on.
            Thread.sleep(3000);
        } catch (Exception e) {
            Tools.writeError(e);
        }
    }
}

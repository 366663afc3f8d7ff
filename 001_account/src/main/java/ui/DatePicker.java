/*
 * Keeps the chosen dates as dd/MM/yyyy strings in gDates and shows them, comma-separated, as the
 * field's text and tooltip. A click on an enabled field runs pick, which builds a modal month
 * calendar seeded with those dates. Choosing a day in single mode, or pressing 確定 in multiple
 * mode, passes the chosen set to setDates. setDates rewrites gDates in ascending order and fires
 * an action event, while setSelectedDates replaces the dates without firing one.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import system.Lang;
import util.TimeUtil;

/**
 * Field showing the chosen dates (dd/MM/yyyy); a click opens a small calendar to choose them, one
 * date or, when multiple, several. Action listeners hear each change of the dates.
 */
public class DatePicker extends JTextField {

    private Window gOwner;
    private boolean gMultiple;
    private ArrayList gDates = new ArrayList();

    public DatePicker(Window owner, Timestamp date, boolean multiple) {
        gOwner = owner;
        gMultiple = multiple;
        // Not editable, so the text changes only through showDates.
        setEditable(false);
        if (date != null) gDates.add(TimeUtil.getStringByDate(date));
        showDates();
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) pick();
            }
        });
    }

    // The dates as dd/MM/yyyy strings, in order
    public ArrayList getSelectedDates() {
        // This is the held list itself, not a copy.
        return gDates;
    }

    public void setSelectedDates(ArrayList dates) {
        gDates = new ArrayList(dates);
        showDates();
    }

    private void showDates() {
        setText(String.join(", ", gDates));
        setToolTipText(getText());
    }

    /**
     * Fires even when the set equals the old dates; the TreeSet gives them in ascending order with
     * no duplicates.
     */
    private void setDates(TreeSet<LocalDate> dates) {
        gDates = new ArrayList();
        for (Iterator<LocalDate> i = dates.iterator(); i.hasNext();) {
            gDates.add(TimeUtil.getStringByDate(Timestamp.valueOf(i.next().atStartOfDay())));
        }
        showDates();
        fireActionPerformed();
    }

    // The calendar: a day click picks that day, or with multiple dates marks/unmarks it until 確定
    private void pick() {
        final TreeSet<LocalDate> sel = new TreeSet<LocalDate>();
        for (int i = 0; i < gDates.size(); i++) {
            sel.add(TimeUtil.getDateByString((String) gDates.get(i)).toLocalDateTime().toLocalDate());
        }
        // A one-element array so the listeners below can move the shown month; it starts on the
        // first day of the earliest chosen date's month, or of today's month when none is chosen.
        final LocalDate[] month = {(sel.isEmpty() ? LocalDate.now() : sel.first()).withDayOfMonth(1)};
        // Application-modal, so setVisible at the end blocks until the dialog is disposed.
        final JDialog d = new JDialog(gOwner, Lang.set("選擇日期"), Dialog.ModalityType.APPLICATION_MODAL);
        final JLabel monthL = new JLabel("", JLabel.CENTER);
        final JPanel daysP = new JPanel(new GridLayout(0, 7));
        final Runnable draw = new Runnable() {
            public void run() {
                daysP.removeAll();
                monthL.setText(month[0].getYear() + " / " + month[0].getMonthValue());
                String[] week = {"日", "一", "二", "三", "四", "五", "六"};
                for (int i = 0; i < 7; i++) daysP.add(new JLabel(Lang.set(week[i]), JLabel.CENTER));
                // getValue is 1 for Monday to 7 for Sunday, and modulo 7 turns Sunday into 0, so
                // the blanks line day 1 up under the Sunday-first header; a month starting on
                // Wednesday gets 3 blanks.
                for (int i = month[0].getDayOfWeek().getValue() % 7; i > 0; i--) daysP.add(new JLabel());
                for (LocalDate day = month[0]; day.getMonth() == month[0].getMonth(); day = day.plusDays(1)) {
                    final LocalDate thisDay = day;
                    JToggleButton b = new JToggleButton(String.valueOf(day.getDayOfMonth()), sel.contains(day));
                    b.setMargin(new Insets(2, 2, 2, 2));
                    b.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (!gMultiple) {
                                sel.clear();
                                sel.add(thisDay);
                                d.dispose();
                                setDates(sel);
                            } else if (!sel.remove(thisDay)) {
                                sel.add(thisDay);
                            }
                        }
                    });
                    daysP.add(b);
                }
                // Repacked because months need different numbers of week rows.
                d.pack();
            }
        };
        JButton prevB = new JButton("<"), nextB = new JButton(">");
        ActionListener turn = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command defaults to the button text, so "<" goes back a month and ">"
                // goes forward.
                month[0] = month[0].plusMonths(e.getActionCommand().equals("<") ? -1 : 1);
                draw.run();
            }
        };
        prevB.addActionListener(turn);
        nextB.addActionListener(turn);
        JPanel headP = new JPanel(new BorderLayout());
        headP.add(prevB, BorderLayout.WEST);
        headP.add(monthL, BorderLayout.CENTER);
        headP.add(nextB, BorderLayout.EAST);
        d.add(headP, BorderLayout.NORTH);
        d.add(daysP, BorderLayout.CENTER);
        // Only multiple mode commits through 確定; closing the window without it leaves the field's
        // dates unchanged.
        if (gMultiple) {
            JButton okB = new JButton(Lang.set("確定"));
            okB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    d.dispose();
                    setDates(sel);
                }
            });
            d.add(okB, BorderLayout.SOUTH);
        }
        draw.run();
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
}

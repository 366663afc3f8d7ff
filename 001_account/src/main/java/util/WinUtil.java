/*
 * Swing helpers that centre fixed-size windows, create processing dialogs, and show confirm and
 * information dialogs whose text goes through Lang.set.
 */
package util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import system.Lang;

import ui.DataDialog;
import ui.ProcessingDialog;

/**
 * Utils for Window
 */
public class WinUtil {
    
    /**
     * Set the frame /dialog to a centralized position in current screen
     */
    public static void setFixedWindow(Component c, int width, int height) {
        c.setSize(width, height);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Math.max(0, …) keeps the top-left corner on screen when the window is larger than the
        // screen; for example, 800 wide on a 1280-wide screen gives x = 240.
        c.setLocation(Math.max(0,(screenSize.width-width)/2),Math.max(0,(screenSize.height-height)/2));
        // Only JFrame and DataDialog are made non-resizable; other components are just sized and
        // placed.
        if(c instanceof JFrame) {
            JFrame f = (JFrame) c;
            f.setResizable(false);
        }else if(c instanceof DataDialog){
            DataDialog f = (DataDialog) c;
            f.setResizable(false);
        }
    }
    
    public static DataDialog getWaitingDialog(DataDialog parent, String message){
        // Uses 0.4 as the wait value passed to ProcessingDialog.
        return getWaitingDialog(parent, message, 0.4);
    }
    
    public static DataDialog getWaitingDialog(DataDialog parent, String message, double wait_second){
        return new ProcessingDialog(parent, message, true, wait_second);
    }
    
    public static boolean getConfirm(Component c, String message){
        int reply = JOptionPane.showConfirmDialog(c, Lang.set(message), Lang.set("資訊"), JOptionPane.YES_NO_CANCEL_OPTION);
        // Only Yes returns true, so No, Cancel and closing the dialog all count as false.
        if (reply == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }
    
    public static void showMessage(Component c, String message){
        // Both the message and the title go through Lang.set before display.
        JOptionPane.showMessageDialog(c, Lang.set(message),Lang.set("資訊"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    public static boolean getConfirmSave(Component c){
        return getConfirm(c, "是否儲存資料?");
    }
    
    public static boolean getConfirmCancel(Component c){
        return getConfirm(c, "取消輸入?");
    }
}

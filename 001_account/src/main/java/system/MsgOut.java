package system;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import org.beldatec.common.Constants;

/**
 * Error output: messages and stack traces are appended to the error log, and exceptions are also
 * shown in MsgOutDialog when there is a screen. Installed by MainFrame as the handler of uncaught
 * exceptions.
 */
public class MsgOut implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread t, Throwable e) {
        write(e);
    }

    // Append a message to the error log
    public static synchronized void write(String msg) {
        String path = Constants.ERRORLOG.equals("") ? "error.txt" : Constants.ERRORLOG;
        try {
            Files.write(Paths.get(path), (LocalDateTime.now() + " " + msg + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            System.err.println(msg);
        }
    }

    // Append the stack trace to the error log and show it (the web tool runs headless: no dialog)
    public static void write(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        final String trace = sw.toString();
        write(trace);
        if (!GraphicsEnvironment.isHeadless()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    new MsgOutDialog(trace);
                }
            });
        }
    }
}

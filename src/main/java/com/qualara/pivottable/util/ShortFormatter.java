/*
 * Formats each log record as one line: the message text, then the source class and method, then
 * the stack trace of any thrown, ending with a newline. PvtLogger installs it on its handler.
 */
package com.qualara.pivottable.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Stripped down version of SimpleFormatter for formatting outgoing log messages 
 * to a single line format
 */
public class ShortFormatter extends Formatter {
    public ShortFormatter() {
        super();
    }
    
    /**
     * Synchronized, so one instance can be shared by several handler threads.
     */
    public synchronized String format(LogRecord record) {   
        StringBuffer sb = new StringBuffer();
        // formatMessage fills in any parameters and localisation before the text is appended.
        String message = formatMessage(record);
        
        // Append message
        sb.append(message);        
        // A record with a class "Foo", method "bar" and message "Loaded" becomes "Loaded -
        // Foo.bar" followed by a newline.
        boolean usingSourceClassName = (record.getSourceClassName() != null && record.getSourceClassName().length() > 0);
        if (usingSourceClassName) {
            sb.append(" - ");
            sb.append(record.getSourceClassName());
        } else {
            sb.append(record.getLoggerName());
        }
        // With no class name, the logger name is used instead, and " - " then comes before the
        // method.
        if (record.getSourceMethodName() != null && record.getSourceMethodName().length() > 0) {
            if (usingSourceClassName) {
                sb.append(".");
            } else {
                sb.append(" - ");
            }            
            sb.append(record.getSourceMethodName());
        }
            

        // Append stack trace if there is one
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A newline is added after every record, including one with a stack trace.
        return sb.toString()+"\n";    
    }          
}

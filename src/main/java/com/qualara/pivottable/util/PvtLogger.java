/*
 * Static logging facade over one java.util.logging logger for the package. When the class loads,
 * system properties decide whether logging is on (ptLog), which level is set (ptLog.level) and
 * where output goes (ptLog.handler: console or the file log.txt). The handler uses ShortFormatter,
 * and every handler is removed from the root logger. Each level method returns at once when
 * logging is off. It forwards only when the configured level admits the call. The printStackTrace
 * overloads always write to stderr and also log to the file when file logging is active.
 */
package com.qualara.pivottable.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to log messages to the log handler specified by the system property 
 * ptLog.handler. Logging is switched on by the system property ptLog and the level
 * is set by the system property ptLog.level.
 */
public class PvtLogger {
    private static final Logger sLogger = Logger.getLogger("com.qualara.pivottable");
    /**
     * Stays false unless ptLog is "On" in any letter case, in which case every level method
     * returns without logging.
     */
    private static boolean sIsLogOn = false;
    /**
     * INFO unless ptLog.level names a recognised level.
     */
    private static Level sLogLevel = Level.INFO;
    /**
     * Console by default; replaced only when ptLog.handler says console or file.
     */
    private static Handler sLogHandler = new ConsoleHandler(); 
           
  static {
       if ("On".equalsIgnoreCase(System.getProperty("ptLog"))) {
           sIsLogOn = true;
       }
       
       //Get the log.level parameter
       String level = System.getProperty("ptLog.level"); 
       
       // Matching ignores case; a missing or unrecognised value keeps INFO.
       if("severe".equalsIgnoreCase(level)) {
           sLogLevel = Level.SEVERE;
       } else if ("warning".equalsIgnoreCase(level)) {
           sLogLevel = Level.WARNING;
       } else if ("info".equalsIgnoreCase(level)) {
           sLogLevel = Level.INFO;
       } else if ("fine".equalsIgnoreCase(level)) {
           sLogLevel = Level.FINE;
       } else if ("finer".equalsIgnoreCase(level)) {
           sLogLevel = Level.FINER;
       } else if ("finest".equalsIgnoreCase(level)) {
           sLogLevel = Level.FINEST;
       } else if ("all".equalsIgnoreCase(level)) {
           sLogLevel = Level.ALL;
       }	   
       
       //Get the handler parameter
       String handler = System.getProperty("ptLog.handler"); 
       // Any other value, or none, keeps the default ConsoleHandler.
       if("console".equalsIgnoreCase(handler)) {
           sLogHandler = new ConsoleHandler();
       } else if ("file".equalsIgnoreCase(handler)) {
           try { 
               // Writes to log.txt in the working directory; if opening fails, the trace is
               // printed and the ConsoleHandler stays in place.
               sLogHandler = new FileHandler("log.txt"); 
           } catch (IOException ioe) {
               ioe.printStackTrace();
           }
       } 
       
       //Set logging level for package logger
       sLogger.setLevel(sLogLevel);
       
       //Set logging level for handler
       sLogHandler.setLevel(sLogLevel);
               
       //Add the handler to logger
       sLogger.addHandler(sLogHandler); 
       
       //Set the format for the handler
       sLogHandler.setFormatter(new ShortFormatter());  
       
       //Clean up the root logger 
       Logger rootLogger = Logger.getLogger("");
       // The package logger still forwards records to its parent, so removing the root handlers
       // keeps each message from also printing through the root's default console handler; this
       // applies to every logger in the JVM.
       Handler[] handlers  = rootLogger.getHandlers();
     for (int z = 0; z < handlers.length; z++) {
           rootLogger.removeHandler(handlers[z]);
       }
     
  } 
    
    public static void finest(String sourceClassName, String sourceMethodName, String msg) {
        if (!sIsLogOn) return;
        // Levels compare by int value, with lower meaning more verbose: at WARNING (900), finest
        // (300) and info (800) are skipped, while severe (1000) passes.
        if (sLogLevel.intValue() <= Level.FINEST.intValue()) {
            sLogger.logp(Level.FINEST, sourceClassName, sourceMethodName, msg);
        }
    }
    
    public static void finer(String sourceClassName, String sourceMethodName, String msg) {
        if (!sIsLogOn) return;
        if (sLogLevel.intValue() <= Level.FINER.intValue()) {
            sLogger.logp(Level.FINER, sourceClassName, sourceMethodName, msg);
        }
    }
    
    public static void fine(String sourceClassName, String sourceMethodName, String msg) {
        if (!sIsLogOn) return;
        if (sLogLevel.intValue() <= Level.FINE.intValue()) {
            sLogger.logp(Level.FINE, sourceClassName, sourceMethodName, msg);
        }
    }    
    
    public static void info(String sourceClassName, String sourceMethodName, String msg) {
        if (!sIsLogOn) return;
        if (sLogLevel.intValue() <= Level.INFO.intValue()) {
            sLogger.logp(Level.INFO, sourceClassName, sourceMethodName, msg);
        }
    }    
    
    public static void warning(String sourceClassName, String sourceMethodName, String msg) {
        if (!sIsLogOn) return;
        if (sLogLevel.intValue() <= Level.WARNING.intValue()) {
            sLogger.logp(Level.WARNING, sourceClassName, sourceMethodName, msg);
        }
    }
    
    public static void severe(String sourceClassName, String sourceMethodName, String msg) {
        if (!sIsLogOn) return;
        if (sLogLevel.intValue() <= Level.SEVERE.intValue()) {
            sLogger.logp(Level.SEVERE, sourceClassName, sourceMethodName, msg);
        }
    }       
    
    public static void printStackTrace(Exception e) {
        e.printStackTrace();
        // The trace also goes through the logger only when logging is on and a FileHandler is
        // active, so it reaches log.txt as one SEVERE record.
        if (sIsLogOn && sLogHandler instanceof FileHandler) {        
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            // Direct the stack trace print to the stream
            e.printStackTrace(ps);                
            
            try {
                // The captured trace becomes the message text, so ShortFormatter prints it inline
                // with no thrown attached.
                sLogger.log(Level.SEVERE, baos.toString("UTF-8"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }                        
        }
    } 
    
    public static void printStackTrace(Error e) {
        e.printStackTrace();
        // Same handling as the Exception overload, for Errors.
        if (sIsLogOn && sLogHandler instanceof FileHandler) {        
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            // Direct the stack trace print to the stream
            e.printStackTrace(ps);                
            
            try {
                sLogger.log(Level.SEVERE, baos.toString("UTF-8"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }                        
        }        
    }     
    
    /**
     * @return true if logging is switched on
     */
    public static boolean isLogOn()
    {
     return sIsLogOn;
    }

   
}

/* Replacement for the qualara UI toolkit's tracing (com.qualara.uitools.util): trace lines go to the
   java.util.logging logger "com.qualara.uitools.trace" (FINE); the system property qualara.trace.level (default 0)
   selects which leveled lines of trace1 are written. */
package com.qualara.uitools.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostic tracing.
 */
public class TraceSettings
{
    private static final Logger LOG = Logger.getLogger("com.qualara.uitools.trace");
    private static final int LEVEL = Integer.getInteger("qualara.trace.level", 0);
    private static final long START = System.nanoTime();

    /** Writes a trace line. */
    public static void trace(String msg)
    {
        LOG.fine(msg);
    }

    /** Writes a trace line of the given level if the trace level reaches it. */
    public static void trace1(String msg, int level)
    {
        if (level <= LEVEL)
        {
            LOG.fine(msg);
        }
        else
        {
            LOG.finest(msg);
        }
    }

    /** Writes a performance trace line, stamped with the milliseconds since the start. */
    public static void tracePerformance(String msg)
    {
        if (LOG.isLoggable(Level.FINE))
        {
            LOG.fine(((System.nanoTime() - START) / 1000000L) + " ms: " + msg);
        }
    }
}

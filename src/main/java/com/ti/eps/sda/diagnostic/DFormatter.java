/*
 * Formats java.util.logging records as one line: the milliseconds elapsed since the class loaded,
 * a short level tag in angle brackets, the message text and a CRLF. When the record carries an
 * exception, its full stack trace follows that line. A single buffer held by each formatter
 * instance collects the text of the record being built.
 */
package com.ti.eps.sda.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class DFormatter extends Formatter
{
    /**
     * Captured once when the class loads, so every timestamp is an offset from this moment rather
     * than a wall-clock time.
     */
    private static final long INIT_MILLIS = System.currentTimeMillis();
    private static final NumberFormat MILLIS_FMT = new DecimalFormat(
            "00000000");
    private static final Map<Level, String> LEVEL_STRINGS = new HashMap<Level, String>();

    static
    {
        LEVEL_STRINGS.put(Level.SEVERE, "E");
        LEVEL_STRINGS.put(Level.WARNING, "W");
        LEVEL_STRINGS.put(Level.INFO, "I");
        LEVEL_STRINGS.put(Level.CONFIG, "C");
        LEVEL_STRINGS.put(Level.FINE, "D");
        LEVEL_STRINGS.put(Level.FINER, "DD");
        LEVEL_STRINGS.put(Level.FINEST, "DDD");
    }

    /**
     * Reused by every call to format, which clears it with setLength(0) so that no text from the
     * previous record remains.
     */
    private StringBuffer buf = new StringBuffer();

    @Override
    public String format(LogRecord rec)
    {
        buf.setLength(0);
        // A record logged 5000 ms after class load at INFO with text ready prints as 00005000
        // <I>ready followed by CRLF, since the pattern pads to eight digits.
        long timeDiff = rec.getMillis() - INIT_MILLIS;
        buf.append(MILLIS_FMT.format(timeDiff));
        buf.append(" <");
        buf.append(LEVEL_STRINGS.get(rec.getLevel()));
        buf.append(">");
        buf.append(formatMessage(rec));
        buf.append("\r\n");
        processThrowable(buf, rec.getThrown());
        return buf.toString();
    }

    private void processThrowable(StringBuffer buf, Throwable t)
    {
        if (t != null)
        {
            StringWriter sout = new StringWriter();
            PrintWriter pout = new PrintWriter(sout);
            // Closing the PrintWriter flushes the trace, causes included, into the StringWriter
            // before its buffer is appended after the message line.
            t.printStackTrace(pout);
            pout.close();
            buf.append(sout.getBuffer());
        }
    }
}

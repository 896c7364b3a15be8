package oracle.opatchauto.oms.opatchomslogger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each record's message as it is, one per line, with no time or level, for output files
 * meant to be read as plain listings.
 */
public class LsInventoryFileFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        return formatMessage(record) + System.lineSeparator();
    }
}

package com.b360.base.util;

import com.b360.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffer of trace lines; flush() writes them to the log in one message and empties it. Only the
 * latest MAX_LINES lines are kept.
 */
public class Tracer
{
    private static final int MAX_LINES = 100;
    private static final List<String> lines = new ArrayList<>();

    public static synchronized void add(String line)
    {
        if (lines.size() == MAX_LINES)
            lines.remove(0);
        lines.add(line);
    }

    public static synchronized void flush()
    {
        if (lines.isEmpty())
            return;
        StringBuilder builder = new StringBuilder("trace:");
        for (String line : lines)
            builder.append('\n').append(line);
        lines.clear();
        Logger.debug(builder.toString());
    }
}

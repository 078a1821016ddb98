/*
 * Plain data holder for one crash report; the list fields start empty, so stack lines and console
 * output can be appended without null checks.
 */
package com.vallalix.android.publishing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash report body; Jackson writes the public fields.
 */
public class CrashReportData {
    public String exceptionName;
    public List<String> traceback = new ArrayList<String>();
    public List<String> console = new ArrayList<String>();
    public int pubSdkVersion;
    public long maxMemory;
    public long allocatedMemory;
    public long freeMemory;
}

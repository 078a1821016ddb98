/*
 * Keeps pairs of files in step, one in app-private storage and one on external storage, whenever a
 * trigger intent arrives or a media-mounted or media-scanner-finished broadcast arrives. onReceive
 * stores the context that getSyncMappings and the id lookups read. handleTrigger then picks either
 * every mapping or only those whose external path was named. syncFile copies whichever copy has
 * the newer timestamp over the older one. That timestamp comes from a small header read by
 * loadFileData, not from the filesystem, and a new trigger naming the external path is broadcast
 * whenever the internal copy is pushed outward.
 */
package com.vallalix.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.vallalix.android.publishing.PGLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class XGameSyncService extends BroadcastReceiver {
    private static void log(String format, Object... args) {
        PGLog.d("XGameSyncService", String.format(format, args));
    }
    
    /**
     * Pairs a private path with its external mirror; parseType picks how loadFileData reads the
     * header, and only "default" is understood there.
     */
    static class SyncMapping {
        public final String internalPath;
        public final String externalPath;
        public final String parseType;
        SyncMapping(String internalPath, String externalPath, String parseType) {
            this.internalPath = internalPath;
            this.externalPath = externalPath;
            this.parseType = parseType;
        }
    }
    
    /**
     * Header contents of one file: its absolute path plus the timestamp and signature read from
     * it.
     */
    static class FileData implements Serializable, Comparable<FileData> {
        public final String path;
        public final long timestamp;
        public final String signature;
        File getFile() {
            return new File(path);
        }
        FileData(String path, long timestamp, String signature) {
            this.path = path;
            this.timestamp = timestamp;
            this.signature = signature;
        }
        /**
         * Compares by timestamp alone, so the signature never affects which copy wins; it returns
         * 1, 0 or -1 rather than subtracting, so large timestamps cannot overflow. For example,
         * 500 against 300 gives 1, meaning this copy is newer.
         */
        public int compareTo(FileData that) {
            return this.timestamp == that.timestamp ? 0 : 
                   this.timestamp > that.timestamp ? 1 : -1;
        }
    }
    
    /**
     * Built once on first use and then reused for the life of the process.
     */
    private static List<SyncMapping> syncMappings = null;
    
    public static final String ACTION_TRIGGER = "com.vallalix.android.TriggerSyncService";
    public static final String EXTRA_FILES = "files";
    
    /**
     * Sets this class as the target, so the broadcast is meant for this receiver; with no
     * EXTRA_FILES every mapping is synced.
     */
    public static void triggerSelf(Context context) {
        Intent intent = new Intent(ACTION_TRIGGER);
        intent.setClass(context, XGameSyncService.class);
        context.sendBroadcast(intent);
    }
    
    public static List<SyncMapping> getSyncMappings() {
        if (syncMappings == null) {
            syncMappings = new ArrayList<SyncMapping>();
            
            String filename = String.format("%s@%s.bin", getAndroidId(), getAndroidSerial());
            
            syncMappings.add(new SyncMapping(new File(getContext().getFilesDir(), "keychain/"+filename).getAbsolutePath(),
                                             new File(Environment.getExternalStorageDirectory(), "vallalix/keychain/"+filename).getAbsolutePath(),
                                             "default"));
        }
        return syncMappings;
    }
    
    /**
     * Matches the exact external path string, which is what broadcastTrigger puts in EXTRA_FILES;
     * returns null when no mapping has that path.
     */
    public static SyncMapping getSyncMapping(String externalFile) {
        for (SyncMapping sm : getSyncMappings()) {
            if (sm.externalPath.equals(externalFile)) {
                return sm;
            }
        }
        return null;
    }
    
    /**
     * Set on every onReceive and read by the static helpers; stays null until the first broadcast
     * arrives.
     */
    private static Context context;
    public static Context getContext() {
        return context;
    }
    
    /**
     * Falls back to a fixed word so the sync file name is always built from two non-null parts.
     */
    public static String getAndroidId() {
        String ret = new Identifiers(getContext()).getAndroidID();
        if (ret == null) { ret = "noid"; }
        return ret;
    }
    
    public static String getAndroidSerial() {
        String ret = new Identifiers(getContext()).getAndroidSerial();
        if (ret == null) { ret = "noserial"; }
        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before any handling because getSyncMappings and broadcastTrigger reach the
        // context through the static getter.
        XGameSyncService.context = context;
        
        if (ACTION_TRIGGER.equals(intent.getAction())) {
            log("onReceive: %s", context.getPackageName());
            // A missing extra, as with triggerSelf, arrives as null and means sync everything.
            handleTrigger(intent.getStringArrayExtra(EXTRA_FILES));
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ||
                   Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            log("onReceive: %s", context.getPackageName());
            // Storage becoming available may have brought back or changed the external copy, so
            // every mapping is checked.
            handleTrigger(null);
        }
    }
    
    private void handleTrigger(String[] files) {
        if (null == files) {
            log("TRIGGER sync all");
            for (SyncMapping sm : getSyncMappings()) {
                syncFile(sm);
            }
        } else {
            log("TRIGGER sync selective");
            // Unknown paths are logged and skipped, so one unmatched entry does not stop the rest.
            for (String file : files) {
                SyncMapping sm = getSyncMapping(file);
                if (null == sm) {
                    log("No mapping exists for file %s", file);
                } else {
                    syncFile(sm);
                }
            }
        }
    }
    
    private void syncFile(SyncMapping sm) {
        log("Syncing file: internal=%s external=%s", sm.internalPath, sm.externalPath);
        File internalFile = new File(sm.internalPath);
        File externalFile = new File(sm.externalPath);
        
        // NOTE: Right now, the only parse type is 'default'
        FileData internal = loadFileData(internalFile, sm.parseType);
        FileData external = loadFileData(externalFile, sm.parseType);
        
        // The newer header timestamp wins; equal timestamps leave both files untouched.
        if (internal != null && external != null) {
            int comp = internal.compareTo(external);
            if (comp > 0) {
                log(" - copying internal (%d) to overwrite older external (%d)",
                        internal.timestamp, external.timestamp);
                if (copyFile(internal.getFile(), external.getFile())) {
                    // Only outward copies are announced; copying external to internal sends
                    // nothing. If this receiver gets the announcement, the two headers now match
                    // and no further copy happens.
                    broadcastTrigger(external.getFile());
                }
            } else if (comp < 0) {
                log(" - copying external (%d) to overwrite older internal (%d)",
                        external.timestamp, internal.timestamp);
                copyFile(external.getFile(), internal.getFile());
            } else {
                log(" - internal and external dates match (%d)",
                        internal.timestamp);
            }
        } else if (internal != null) {
            log(" - external does not exist; copying internal (%d) to external", internal.timestamp);
            // Uses the mapping's path, since there is no external FileData to take it from here.
            if (copyFile(internal.getFile(), externalFile)) {
                broadcastTrigger(externalFile);
            }
        } else if (external != null) {
            log(" - internal does not exist; copying external (%d) to internal", external.timestamp);
            copyFile(external.getFile(), internalFile);
        } else {
            log(" - neither internal nor external files exist");
        }
        
        log("DONE");
    }
    
    private void broadcastTrigger(File file) {
        // Broadcast a new trigger event naming the external file that we've updated
        Intent intent = new Intent(ACTION_TRIGGER);
        intent.putExtra(EXTRA_FILES, new String[]{file.getAbsolutePath()});
        getContext().sendBroadcast(intent);
    }
    
    private static FileData loadFileData(File file, String parseType) {
        FileData ret = null;
        if ("default".equals(parseType)) {
            // Missing paths and directories become null, which syncFile treats as the file not
            // existing.
            file = file.isFile() ? file : null;
            if (file != null) {
                InputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // The first byte is a format version; only 1 is read, and anything else,
                    // including -1 for an empty file, yields null.
                    int version = fis.read();
                    
                    if (version == 1) {
                        // After the version come two length-prefixed strings, timestamp then
                        // signature; for example, bytes 1, 3, '1', '2', '3' give timestamp 123. A
                        // non-numeric or missing timestamp makes parseLong throw, and the catch
                        // turns that into null.
                        String timestamp = readString(fis);
                        String signature = readString(fis);
                        
                        ret = new FileData(file.getAbsolutePath(),
                                       Long.parseLong(timestamp),
                                       signature);
                    } else {
                        log("File version was not 1");
                    }
                } catch (Exception e) {
                    log("Failed to load file data for %s reason: %s", file, e);
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        } else {
            log("unrecognized parseType: %s", parseType);
        }
        return ret;
    }
    
    /**
     * One byte gives the length, so a string holds at most 255 bytes. The loop keeps reading
     * because read may return fewer bytes than asked, and it returns null if the stream ends
     * early.
     */
    private static String readString(InputStream fis) throws IOException {
        int len = fis.read();
        byte[] buf = new byte[len];
        int pos = 0;
        
        while (pos < len) {
            int amt = fis.read(buf, pos, len-pos);
            if (amt == -1) {
                log("Unexpectedly reached end of stream");
                return null;
            } else {
                pos += amt;
            }
        }
        
        return new String(buf, "UTF-8");
    }
    
    private static boolean copyFile(File from, File to) {
        try {
            // Creates the destination's folders first, as the keychain folder may not exist yet;
            // returning false on failure makes callers skip the trigger broadcast.
            to.getParentFile().mkdirs();
            FileUtils.copyFile(from, to);
            return true;
        } catch (IOException e) {
            log("File copy failed: %s", e);
            return false;
        }
    }

}

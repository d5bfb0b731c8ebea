package de.quasavik.core.resbuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * DailyRollingFileAppender, der zusaetzlich die Option <code>MaxBackupIndex</code> kennt: 
 * von den rotierten Dateien seines Logs bleiben hoechstens so viele erhalten, aeltere werden geloescht.
 */
public class CustomDailyRollingFileAppender extends DailyRollingFileAppender {

    /**
     * By default one rotated file is kept. Zero or a negative value keeps none, because deletion
     * then starts at index 0.
     */
    private int maxBackupIndex = 1;

    /**
     * Der Zeitraum (im Datumsmuster des Appenders) des letzten geschriebenen Ereignisses.
     */
    private String lastPeriod;

    public int getMaxBackupIndex() {
        return maxBackupIndex;
    }

    public void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }

    @Override
    public void activateOptions() {
        super.activateOptions();
        // Setting the period here means the first event triggers a cleanup only after the period
        // has changed since activation.
        lastPeriod = currentPeriod();
        deleteOldBackups();
    }

    /**
     * Nach einem Wechsel des Zeitraums hat die Oberklasse die Datei rotiert: dann werden die alten Dateien aufgeraeumt.
     */
    @Override
    protected void subAppend(LoggingEvent event) {
        super.subAppend(event);
        String period = currentPeriod();
        if (!period.equals(lastPeriod)) {
            lastPeriod = period;
            deleteOldBackups();
        }
    }

    private String currentPeriod() {
        return new SimpleDateFormat(getDatePattern()).format(new Date());
    }

    /**
     * Loescht von den rotierten Dateien (Dateiname + Datumsanhang) alle bis auf die maxBackupIndex neuesten.
     */
    private void deleteOldBackups() {
        if (getFile() == null) {
            return;
        }
        final File logFile = new File(getFile()).getAbsoluteFile();
        // Any file in the same directory whose name begins with the log's name counts as a backup.
        File[] backups = logFile.getParentFile().listFiles(
                (dir, name) -> name.startsWith(logFile.getName()) && !name.equals(logFile.getName()));
        if (backups == null || backups.length <= maxBackupIndex) {
            return;
        }
        // The order is newest first: by modification time, then by name, both reversed. With
        // maxBackupIndex 30 and 32 matches, indices 30 and 31 (the two oldest) are deleted.
        Arrays.sort(backups, Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        for (int i = Math.max(maxBackupIndex, 0); i < backups.length; i++) {
            backups[i].delete();
        }
    }
}

/*
 * Keeps a rolling log of text lines in sdklogfile.log inside one directory, through a single
 * shared instance created by open. The lines are also held in memory: open reloads them from an
 * existing file, and addOneLog appends each new line to both the list and the file. When the list
 * reaches logSize entries the older half is dropped, and rebuildJournal rewrites the log from the
 * list through a temporary file that it renames over the log. close, when a writer is open,
 * releases it and clears the shared instance so the next open builds a new one.
 */
package com.snail.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class LogDiskLruCache implements Closeable {
    static final String SDKLOG_FILE = "sdklogfile.log";
    static final String SDKLOG_FILE_TMP = "sdklogfile.tmp";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Trim threshold: with 1000, adding the 1000th line drops the oldest 500, leaving 500 lines.
     */
    public static int logSize = 1000;
    /**
     * While this is non-null, open returns it as it is and ignores its directory argument.
     */
    public static LogDiskLruCache instance;

    /**
     * In-memory copy of the file's lines, oldest first; rebuildJournal rewrites the file from it.
     */
    private List<String> logs = new ArrayList<String>();

    private final File directory;
    private final File sdklogFile;
    private final File sdklogFileTmp;
    /**
     * Appending writer on sdklogFile; it is null before the log is built and after close.
     */
    private Writer sdklogWriter;

    private LogDiskLruCache(File directory) {
        this.directory = directory;
        this.sdklogFile = new File(directory, SDKLOG_FILE);
        this.sdklogFileTmp = new File(directory, SDKLOG_FILE_TMP);
    }

    public static LogDiskLruCache open(File directory) throws IOException {
        if (instance == null) {
            instance = new LogDiskLruCache(directory);
            if (instance.sdklogFile.exists()) {
                try {
                    instance.readJournal();
                    // A read error makes readJournal rebuild the log, which opens the writer.
                    if (instance.sdklogWriter == null) {
                        instance.sdklogWriter = new BufferedWriter(
                                new FileWriter(instance.sdklogFile, true),
                                IO_BUFFER_SIZE);
                    }
                    return instance;
                } catch (IOException journalIsCorrupt) {
                    // A read failure that escapes readJournal deletes the directory's contents,
                    // and a fresh, empty log is built below.
                    instance.delete();
                }
            }
            // create a new journal that we'll fill with only new entries.
            directory.mkdirs();
            // A fresh instance, so no lines loaded before the failure are carried into the new
            // log.
            instance = new LogDiskLruCache(directory);
            instance.rebuildJournal();
        }
        return instance;
    }

    /**
     * Deletes the contents of this cache and closes it.
     */
    public void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    /**
     * Deletes children before their directory, recursively; it stops with IOException at the first
     * file that will not delete and throws IllegalArgumentException when dir cannot be listed.
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("not a directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    private void readJournal() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(
                sdklogFile), IO_BUFFER_SIZE);
        try {
            // Reads lines until readAsciiLine throws EOFException; text after the last newline is
            // not added.
            while (true) {
                logs.add(readAsciiLine(in));
            }
        } catch (EOFException endOfJournal) {
        } catch (Exception e) {
            // Any other error rewrites the file from the lines read so far and opens the writer,
            // which open then finds non-null.
            rebuildJournal();
        } finally {
            closeQuietly(in);
        }
    }

    private synchronized void rebuildJournal() throws IOException {
        if (sdklogWriter != null) {
            sdklogWriter.close();
        }

        // The lines go to the temp file first, which is then renamed over the log.
        Writer writer = new BufferedWriter(new FileWriter(sdklogFileTmp),
                IO_BUFFER_SIZE);
        try {
            if (logs != null && logs.size() > 0) {
                for (String log : logs) {
                    writer.write(log + '\n');
                }
            }
        } finally {
            writer.close();
        }
        sdklogFileTmp.renameTo(sdklogFile);
        // Reopened in append mode so addOneLog continues after the rewritten lines.
        sdklogWriter = new BufferedWriter(new FileWriter(sdklogFile, true),
                IO_BUFFER_SIZE);
    }

    public void addOneLog(String log) throws IOException {
        // With no writer the line is dropped and not kept in memory either.
        if (sdklogWriter == null) {

        } else {
            try {
                logs.add(log);
                int size = logs.size();
                // The new line is already in the list, so the rewrite writes it and the method
                // returns without a separate append.
                if (size >= logSize) {
                    int halfSize = size / 2;
                    int i = 0;
                    while (i < halfSize) {
                        logs.remove(0);
                        i++;
                    }

                    rebuildJournal();
                    return;
                }

                sdklogWriter.write(log + '\n');
                // Flushed per line, so each line reaches the file before addOneLog returns.
                sdklogWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // On a write error the file is rewritten from the list, which already holds this
                // line.
                rebuildJournal();
            }
        }

    }

    /**
     * Reads one byte per char, so only single-byte text comes back unchanged; a trailing \r is
     * stripped so CRLF lines read like LF ones, and end of stream before a newline throws
     * EOFException even after bytes were read.
     */
    public static String readAsciiLine(InputStream in) throws IOException {
        StringBuilder result = new StringBuilder(80);
        while (true) {
            int c = in.read();
            if (c == -1) {
                throw new EOFException();
            } else if (c == '\n') {
                break;
            }

            result.append((char) c);
        }
        int length = result.length();
        if (length > 0 && result.charAt(length - 1) == '\r') {
            result.setLength(length - 1);
        }
        return result.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                // Runtime exceptions from close still propagate; only checked exceptions are
                // swallowed.
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public void close() throws IOException {
        if (sdklogWriter != null) {
            sdklogWriter.close();
            sdklogWriter = null;
            // Clearing instance lets the next open create a new one; when the writer is already
            // null, instance stays as it is.
            instance = null;
        }
    }
}

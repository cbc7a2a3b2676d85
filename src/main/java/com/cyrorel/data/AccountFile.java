/*
 * Keeps a single string in a fixed-name file under a folder on external storage, so the text
 * AccountManager saves can be read back later. The constructor creates the folder and the file.
 * getAccount reads the whole file and setAccount replaces it, but only while external storage is
 * mounted. When storage is not mounted or an I/O error occurs, getAccount returns an empty string
 * and setAccount writes nothing.
 */
package com.cyrorel.data;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class AccountFile {
    public static final String ACCOUNT = "8a908ad6-be75-488a-9242-d251fdb0a71f.json";
    public static final String SNAIL_GAME = "SnailGame";
    public static final String SYSTEM = "System";
    private File folder;
    private File accountFile;

    public AccountFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        folder = new File(sdcard.getPath() + "/" + SNAIL_GAME + "/" + SYSTEM);
        // The mkdirs result is ignored because it returns false when the folder already exists,
        // which is the usual case after the first run.
        folder.mkdirs();
        try {
            accountFile = new File(folder.getPath() + "/" + ACCOUNT);
            // createNewFile does nothing when the file exists, so building a new AccountFile never
            // clears saved content.
            accountFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean sdcardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getAccount() {
        if (sdcardExist()) {
            try (FileReader fr = new FileReader(accountFile)) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] buffer = new char[1024];
                int len;
                // Reads in 1024-char chunks until read returns -1, so files of any length are
                // collected whole.
                while ((len = fr.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, len);
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void setAccount(String account) {
        if (sdcardExist()) {
            // FileWriter without append truncates the file, so each call replaces all content, and
            // writing an empty string empties it.
            try (FileWriter fw = new FileWriter(accountFile)) {
                fw.write(account);
                fw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

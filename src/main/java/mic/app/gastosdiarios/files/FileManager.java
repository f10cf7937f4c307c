package mic.app.gastosdiarios.files;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowFileBackup;

/**
 * Copies of the database in the app's folder on the external storage: the automatic backup, the
 * list of backups, restoring one, and the cleaning of the backup and temporary folders.
 */
public class FileManager {

    private static final String TAG = "GastosDiarios";

    // Database.backupDatabase names its copies "database-YYYY-MM-DD.db"; the automatic ones carry
    // their own prefix so that only they are thinned out.
    private static final String BACKUP_PREFIX = "database";
    private static final String AUTOMATIC_PREFIX = "automatic-";
    private static final String EXTENSION = ".db";
    private static final int AUTOMATIC_BACKUPS_KEPT = 10;
    private static final String TEMPORAL_FOLDER = "temp";

    private Context context;
    private Activity activity;

    /**
     * activity may be null (Database makes its copies before any screen exists); when given, it
     * is started again after a restore so that its screens read the restored data.
     */
    public FileManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private File getAppFolder() {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder));
    }

    private File getTemporalFolder() {
        return new File(getAppFolder(), TEMPORAL_FOLDER);
    }

    private File getDatabaseFile() {
        return context.getDatabasePath("database");
    }

    public void copyFile(File source, File target) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int length;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + e.getMessage());
        }
    }

    /**
     * One copy a day: a later backup on the same day replaces the earlier one.
     */
    public void createAutomaticBackup() {
        File folder = getAppFolder();

        if (folder.exists() || folder.mkdirs()) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            copyFile(getDatabaseFile(), new File(folder, AUTOMATIC_PREFIX + date + EXTENSION));
        }
    }

    /**
     * The copies in the app's folder, newest first; with automaticOnly, just those that
     * createAutomaticBackup made.
     */
    public List<RowFileBackup> getListBackups(boolean automaticOnly) {
        List<File> files = new ArrayList<>();
        File[] content = getAppFolder().listFiles();

        if (content != null) {
            for (File file : content) {
                String name = file.getName();
                boolean isAutomatic = name.startsWith(AUTOMATIC_PREFIX);
                boolean isBackup = isAutomatic || (!automaticOnly && name.startsWith(BACKUP_PREFIX));

                if (file.isFile() && name.endsWith(EXTENSION) && isBackup) {
                    files.add(file);
                }
            }
        }

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                int order = Long.compare(file2.lastModified(), file1.lastModified());
                return order != 0 ? order : file2.getName().compareTo(file1.getName());
            }
        });

        List<RowFileBackup> list = new ArrayList<>();

        for (File file : files) {
            list.add(new RowFileBackup(file));
        }

        return list;
    }

    /**
     * The current database is first kept in the temporary folder under name, then the backup
     * takes its place.
     */
    public void restoreDatabase(File backup, String name) {
        File database = getDatabaseFile();
        File folder = getTemporalFolder();

        if (folder.exists() || folder.mkdirs()) {
            copyFile(database, new File(folder, name + EXTENSION));
        }

        copyFile(backup, database);

        if (activity != null) {
            activity.recreate();
        }
    }

    /**
     * Keeps the newest automatic backups and deletes the older ones.
     */
    public void cleanDirectoryBackup() {
        List<RowFileBackup> list = getListBackups(true);

        for (int i = AUTOMATIC_BACKUPS_KEPT; i < list.size(); i++) {
            if (!list.get(i).getFile().delete()) {
                Log.e(TAG, "cleanDirectoryBackup: " + list.get(i).getFile());
            }
        }
    }

    /**
     * What the temporary folder holds serves one session only, so it is emptied at start.
     */
    public void cleanDirectoryTemporal() {
        File[] content = getTemporalFolder().listFiles();

        if (content != null) {
            for (File file : content) {
                if (file.isFile() && !file.delete()) {
                    Log.e(TAG, "cleanDirectoryTemporal: " + file);
                }
            }
        }
    }
}

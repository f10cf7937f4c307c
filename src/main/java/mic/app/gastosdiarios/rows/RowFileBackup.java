package mic.app.gastosdiarios.rows;

import java.io.File;

/**
 * One copy of the database in the app's folder, as FileManager.getListBackups lists it.
 */
public class RowFileBackup {
    private File file;

    public RowFileBackup(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}

/*
 * An immutable holder of one file name, set by the constructor.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One backup file of the backups folder, listed by BackupManager.createListBackups.
 */
public class ModelFileBackup {

    private final String fileName;

    public ModelFileBackup(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}

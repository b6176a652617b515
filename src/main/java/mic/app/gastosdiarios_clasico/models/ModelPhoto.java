/*
 * An immutable file name with no folder part, so the caller picks the folder to look in.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One photo of a movement, by its file name in the temporary or the photos folder.
 */
public class ModelPhoto {

    private final String name;

    public ModelPhoto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Both fields are final, so an icon's name always maps to the same drawable id.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One icon of the gallery: the name stored in the database and its drawable.
 */
public class ModelIcon {
    private final String name;
    private final int resource;

    public ModelIcon(String name, int resource) {
        this.name = name;
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    public int getResource() {
        return resource;
    }
}

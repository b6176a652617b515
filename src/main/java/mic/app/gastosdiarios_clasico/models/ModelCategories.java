/*
 * All three fields are final and set by the constructor, so a changed current category needs new
 * rows.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A category row of a picker: name, icon drawable and whether it is the current one.
 */
public class ModelCategories {
    private final String category;
    private final int resource;
    private final boolean selected;

    public ModelCategories(String category, int resource, boolean selected) {
        this.category = category;
        this.resource = resource;
        this.selected = selected;
    }

    public String getCategory() {
        return category;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return selected;
    }
}

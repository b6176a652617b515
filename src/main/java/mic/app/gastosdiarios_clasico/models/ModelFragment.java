/*
 * title is a string resource id and tag a text key; both are fixed at construction.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A screen of the home menu: its title string and its fragment tag.
 */
public class ModelFragment {
    private final int title;
    private final String tag;

    public ModelFragment(int title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public int getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}

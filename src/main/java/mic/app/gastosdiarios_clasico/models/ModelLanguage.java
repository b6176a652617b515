/*
 * code, key and value are fixed at construction; selected starts false and only setSelected
 * changes it.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A language of the app: its code ("" follows the system), its name string and the name text.
 */
public class ModelLanguage {
    private final String code;
    private final int key;
    private final String value;
    private boolean selected;

    public ModelLanguage(String code, int key, String value) {
        this.code = code;
        this.key = key;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes this entry only; other languages keep their marks.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

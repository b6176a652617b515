/*
 * checked has no setter, so a new choice needs a new list of rows.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A text row of a choice list; checked marks the current choice.
 */
public class ModelSimpleText {
    private final String text;
    private final boolean checked;

    public ModelSimpleText(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }
}

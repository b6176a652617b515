/*
 * The two constructors take their int arguments in opposite order, (text, image) against (image,
 * textId), and each leaves the label field it doesn't use at null or 0.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A menu row with an image and a label, given either as text or as a string resource.
 */
public class ModelImageText {
    private final String text;
    private final int textId;
    private final int image;

    public ModelImageText(String text, int image) {
        this.text = text;
        this.textId = 0;
        this.image = image;
    }

    public ModelImageText(int image, int textId) {
        this.text = null;
        this.textId = textId;
        this.image = image;
    }

    /** The label text, or null when the label is the string resource of getTextId(). */
    public String getText() {
        return text;
    }

    /**
     * 0 when the label came as text.
     */
    public int getTextId() {
        return textId;
    }

    public int getImage() {
        return image;
    }
}

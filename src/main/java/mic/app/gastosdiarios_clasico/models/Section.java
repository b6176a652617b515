/*
 * Icons are kept as the list passed in, not a copy, so later changes to that list show through
 * getIcons.
 */
package mic.app.gastosdiarios_clasico.models;

import java.util.List;

/**
 * A titled group of icons: the free pack, or a store pack with its product id.
 */
public class Section {
    private final String title;
    private final String productId;
    private final List<ModelIcon> icons;

    public Section(String title, List<ModelIcon> icons) {
        // Delegates with an empty product id.
        this(title, "", icons);
    }

    public Section(String title, String productId, List<ModelIcon> icons) {
        this.title = title;
        this.productId = productId;
        this.icons = icons;
    }

    public String getTitle() {
        return title;
    }

    public String getProductId() {
        return productId;
    }

    public List<ModelIcon> getIcons() {
        return icons;
    }
}

/*
 * All fields are final, so marking a different currency means building new rows.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * A currency row of a picker: ISO code, symbol and whether it is the marked one.
 */
public class ModelCurrency {
    private final String isoCode;
    private final String symbol;
    private final boolean selected;

    public ModelCurrency(String isoCode, String symbol, boolean selected) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.selected = selected;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isSelected() {
        return selected;
    }
}

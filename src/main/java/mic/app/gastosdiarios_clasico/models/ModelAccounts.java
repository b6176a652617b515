/*
 * Each constructor fills one group of fields and leaves the other at its default (null, 0 or
 * false), so reading a row through the other group's getters gives those defaults.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * An account row of a picker (name, icon, selected) or a per-currency total (total, ISO code,
 * symbol).
 */
public class ModelAccounts {
    private String account;
    private int resource;
    private boolean selected;
    private double total;
    private String isoCode;
    private String symbol;

    public ModelAccounts(String account, int resource, boolean selected) {
        this.account = account;
        this.resource = resource;
        this.selected = selected;
    }

    public ModelAccounts(double total, String isoCode, String symbol) {
        this.total = total;
        this.isoCode = isoCode;
        this.symbol = symbol;
    }

    public String getAccount() {
        return account;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only selected and total can change after construction; marking one row leaves every other
     * row untouched.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }
}

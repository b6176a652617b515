/*
 * category, sign, account and the transfer flag are final and come from the movement that created
 * the row, while amount and counter have setters so a caller can fold in further movements of the
 * same category. title starts equal to the category and can be replaced for display without
 * changing the category.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One category of the report by category: its movements' count and summed amount. The sign,
 * account and transfer flag of the first movement found pick the category's icon.
 */
public class ModelReportCategory {
    private final String category;
    private final String sign;
    private final String account;
    private final boolean belongsToTransfer;
    private double amount;
    private int counter;
    private String title;

    public ModelReportCategory(String category, String sign, String account, double amount,
                               double amountToSum, int counter, boolean belongsToTransfer) {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.amount = amount;
        this.counter = counter;
        this.belongsToTransfer = belongsToTransfer;
        // Because title is set here, getTitle returns the category name until setTitle is called.
        title = category;
    }

    public String getCategory() {
        return category;
    }

    public String getSign() {
        return sign;
    }

    public String getAccount() {
        return account;
    }

    public boolean isBelongsToTransfer() {
        return belongsToTransfer;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

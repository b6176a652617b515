/*
 * Each constructor fills a fixed-length Object array in column order, with eight, four or three
 * cells, and widens the int number or day to double first.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One spreadsheet row for FileShare: a day-detail movement, a day of the agenda month or a
 * category of the report. Numbers are kept as Double, texts as String.
 */
public class ModelExport {

    private final Object[] row;

    public ModelExport(int no, String date, String time, String account, String category, String detail, double income, double expense) {
        row = new Object[]{(double) no, date, time, account, category, detail, income, expense};
    }

    public ModelExport(int day, double income, double expense, double balance) {
        row = new Object[]{(double) day, income, expense, balance};
    }

    public ModelExport(int no, String description, double amount) {
        row = new Object[]{(double) no, description, amount};
    }

    /**
     * Returns the array itself, so a caller's changes to it are seen by this object.
     */
    public Object[] getRow() {
        return row;
    }
}

/*
 * Keeps only the date, the day and the three amounts from its constructor; all but day are final,
 * and setDay can renumber the row.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One day of the agenda list: its stored date, day number, income, expense and the running
 * balance at the end of that day.
 */
public class ModelCalendar {
    private final String date;
    private final double income;
    private final double expense;
    private final double balance;
    private int day;

    public ModelCalendar(String account, String category, String date, int day, int month, int year,
                         double income, double expense, double balance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public double getDayIncome() {
        return income;
    }

    public double getDayExpense() {
        return expense;
    }

    /**
     * Returned as given to the constructor, not worked out from income and expense.
     */
    public double getDayBalance() {
        return balance;
    }
}

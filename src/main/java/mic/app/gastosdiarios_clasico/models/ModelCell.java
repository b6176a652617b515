/*
 * Pairs a cell's stored figures with its views, and setCellView must run first, since it adds the
 * cell to its container and finds the views and Theme that every display method uses. setCellData,
 * clear and the flag setters change fields only. Nothing on screen changes until updateCellData is
 * given the texts to show and one of the setCell methods picks the background. id is the view id
 * the cell was created with.
 */
package mic.app.gastosdiarios_clasico.models;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * One cell (rXcY) of the agenda month: its day's figures and the cell_agenda views that show
 * them.
 */
public class ModelCell {

    private final int id;
    private Theme theme;
    private View layoutCell;
    private TextView textDay, textIncome, textExpense, textBalance;
    private String date = "";
    private int day;
    private double income, expense, balance;
    private boolean calendarDay, sunday, today;

    public ModelCell(int viewId) {
        id = viewId;
    }

    public int getId() {
        return id;
    }

    public void setCellView(Context context, ViewGroup container, View cell) {
        container.addView(cell);
        // Theme is built from the context and this cell, and supplies the normal and Sunday
        // backgrounds.
        theme = new Theme(context, cell);
        layoutCell = cell.findViewById(R.id.layoutCell);
        textDay = cell.findViewById(R.id.textCellDay);
        textIncome = cell.findViewById(R.id.textCellIncome);
        textExpense = cell.findViewById(R.id.textCellExpense);
        textBalance = cell.findViewById(R.id.textCellBalance);
    }

    public View getLayoutCell() {
        return layoutCell;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Resets the figures and all three flags so that a reused cell carries nothing over; its texts
     * stay on screen until updateCellData runs again.
     */
    public void clear() {
        setCellData("", 0, 0, 0, 0);
        calendarDay = sunday = today = false;
    }

    public void setCellData(String date, int day, double income, double expense, double balance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    public boolean isCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(boolean calendarDay) {
        this.calendarDay = calendarDay;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public void setCellNormal() {
        // Only setCellNormal re-enables a cell after setCellUnused; the Sunday and today styles
        // change the background alone.
        layoutCell.setEnabled(true);
        layoutCell.setBackgroundResource(theme.getCellNormalResource());
    }

    public void setCellSunday() {
        layoutCell.setBackgroundResource(theme.getCellSundayResource());
    }

    public void setCellToday() {
        layoutCell.setBackgroundResource(R.drawable.cell_agenda_today);
    }

    /**
     * A cell outside the month is blank and does not answer taps.
     */
    public void setCellUnused() {
        layoutCell.setEnabled(false);
        layoutCell.setBackgroundColor(Color.TRANSPARENT);
    }

    public void updateCellData(String day, String income, String expense, String balance) {
        textDay.setText(day);
        textIncome.setText(income);
        textExpense.setText(expense);
        textBalance.setText(balance);
        // A negative balance shows in red, otherwise in the day text's colour. The test reads the
        // stored balance field, not the balance text, so setCellData has to come before this call.
        textBalance.setTextColor(this.balance < 0 ? Color.RED : textDay.getCurrentTextColor());
    }

    /**
     * visibility is a View constant such as View.VISIBLE or View.GONE.
     */
    public void showIncome(int visibility) {
        textIncome.setVisibility(visibility);
    }

    public void showExpense(int visibility) {
        textExpense.setVisibility(visibility);
    }
}

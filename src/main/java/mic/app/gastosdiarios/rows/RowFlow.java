package mic.app.gastosdiarios.rows;

/**
 * One day of the recent-days flow chart: its label and the day's income and expense totals.
 */
public class RowFlow {
    private String date;
    private double income;
    private double expense;

    public RowFlow(String date, double income, double expense) {
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    public String getDate() {
        return date;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }
}

/*
 * Holds one category line: a concept and an amount, plus an optional label, sign, total and
 * counter that only the long constructor sets.
 */
package mic.app.gastosdiarios.rows;

public class RowCategory {
    private String concept;
    private String sign;
    private double amount;
    private double total;
    private String label;
    private int counter = 0;

    /**
     * The short form sets only concept and amount, so sign and label stay null, total stays 0 and
     * counter stays 0.
     */
    public RowCategory(String category, double amount) {
        this.concept = category;
        this.amount = amount;
    }

    /**
     * The parameter order differs from the field order: concept, label, sign, amount, total,
     * counter.
     */
    public RowCategory(String concept, String label, String sign, double amount, double total
            , int counter) {
        this.label = label;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
    }

    public String getConcept() {
        return concept;
    }

    /**
     * Returns the concept, the same value as getConcept, because there is no separate index field.
     */
    public String getIndex() {
        return concept;
    }

    public String getSign() {
        return sign;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotal() {
        return total;
    }

    public String getLabel() {
        return label;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * There is no setter for sign, so the sign is fixed once the object is built.
     */
    public void setConcept(String concept) {
        this.concept = concept;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}

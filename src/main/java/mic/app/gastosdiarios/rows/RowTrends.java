/*
 * Carries one trend line with a category, an image resource, an amount, a sign and an optional
 * account. Only the amount can change after construction, through setAmount.
 */
package mic.app.gastosdiarios.rows;

public class RowTrends {
    private int imageResource;
    private String category;
    private String account;

    private double amount;
    private String sign;

    /**
     * This short form leaves account null, so getAccount returns null for rows built this way.
     */
    public RowTrends(String category, int imageResource, double amount, String sign) {
        this.category = category;
        this.imageResource = imageResource;
        this.amount = amount;
        this.sign = sign;
    }

    public RowTrends(String category, String account, int imageResource, double amount, String sign) {
        this.category = category;
        this.account = account;
        this.imageResource = imageResource;
        this.amount = amount;
        this.sign = sign;
    }

    public String getCategory() {
        return category;
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public String getSign() {
        return sign;
    }

    /**
     * This is the only setter, so every other field stays fixed once the row is built.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getImageResource() {
        return imageResource;
    }
}

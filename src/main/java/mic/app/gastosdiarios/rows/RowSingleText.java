package mic.app.gastosdiarios.rows;

/**
 * Row of a single-choice list: its text, and whether it is the current choice.
 */
public class RowSingleText {
    private String text;
    private boolean isChecked;

    public RowSingleText(String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }
}

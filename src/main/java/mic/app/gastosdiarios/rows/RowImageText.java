/*
 * Holds an image resource together with either literal text or a string resource id, plus a
 * checked flag.
 */
package mic.app.gastosdiarios.rows;

public class RowImageText {
    private String text;
    private int string;
    private int resource;
    private boolean isChecked;

    /**
     * The text forms leave the string resource id at 0.
     */
    public RowImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
        this.isChecked = false;
    }

    public RowImageText(String text, int resource, boolean isChecked) {
        this.text = text;
        this.resource = resource;
        this.isChecked = isChecked;
    }

    /**
     * The resource comes first and the string id second. text stays null and the row starts
     * unchecked.
     */
    public RowImageText(int resource, int string) {
        this.string = string;
        this.resource = resource;
    }

    public String getText() {
        return text;
    }

    public int getString() {
        return string;
    }

    public int getResource() {
        return resource;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}

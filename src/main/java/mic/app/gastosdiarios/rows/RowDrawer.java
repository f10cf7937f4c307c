/*
 * Describes one drawer entry of one of three kinds, chosen by the constructor used: an item with
 * an icon, a text resource and a PRO flag, a header image, or a separator line. After
 * construction, only the checked flag can change.
 */
package mic.app.gastosdiarios.rows;

public class RowDrawer {
    private int resource;
    private int string;
    private boolean checked = false;
    private boolean isPRO = false;

    private boolean isLine = false;
    private boolean isHeaderImage = false;
    private boolean isItem = false;

    /**
     * Only this constructor sets isItem, and it stores the description resource in the field named
     * string, which getItem returns.
     */
    public RowDrawer(int resource, int description, boolean isPRO) {
        this.resource = resource;
        this.string = description;
        this.isPRO = isPRO;
        this.isItem = true;
    }

    /**
     * Only the exact, case-sensitive text "header" makes a header image, and any other text makes
     * a line. A null argument throws a NullPointerException at equals.
     */
    public RowDrawer(String header) {
        if (header.equals("header")) {
            isHeaderImage = true;
        }
        else
        {
            isLine = true;
        }
    }


    public int getItem() {
        return string;
    }

    public int getResource() {
        return resource;
    }

    public boolean isPRO() { return isPRO; }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

   public boolean isItem() {
        return isItem;
   }

   public boolean isLine() {
        return isLine;
   }

   public boolean isHeaderImage() {
        return isHeaderImage;
   }
}

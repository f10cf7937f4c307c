/*
 * Pairs a category name with either an icon string or an image resource id, and keeps a checked
 * flag that setChecked can change later.
 */
package mic.app.gastosdiarios.rows;

public class RowCategoryIcon {
    private String category;
    private String icon;
    private boolean isChecked;
    private int imageResource;

    /**
     * In the icon form, imageResource is set to 0 and the row starts unchecked.
     */
    public RowCategoryIcon(String category, String icon) {
        this.category = category;
        this.icon = icon;
        this.isChecked = false;
        this.imageResource = 0;
    }

    /**
     * The resource forms set icon to the empty string rather than null, so getIcon returns "" for
     * them.
     */
    public RowCategoryIcon(String category, int imageResource, boolean isChecked) {
        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = isChecked;
        this.icon = "";
    }

    /**
     * Behaves the same as the three-argument form with isChecked false.
     */
    public RowCategoryIcon(String category, int imageResource) {
        this.category = category;
        this.imageResource = imageResource;
        this.isChecked = false;
        this.icon = "";
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getImageResource() {
        return imageResource;
    }
}

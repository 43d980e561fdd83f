/*
 * Mutable row model for RadioSelectionDialog, which reads all four values and rewrites checked on
 * every click.
 */
package brameza.commerce.views.offlineqrcode.popup;

/**
 * 单选对话框中的一项: 名称、图片地址、说明、是否选中
 */
public class RadioItem {
    private String name;
    private String imageUrl;
    private String detail;
    private boolean checked;

    public RadioItem(String name, String imageUrl, String detail, boolean checked) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The dialog holds the caller's own list, so this flag changes there too; after a click
     * exactly one item is true.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

package brameza.commerce.component;

/**
 * One row of a PayAccountDialog: the shown name and whether it is the checked one.
 */
public class PayAccountItem {
	private final String name;
	private boolean selected;

	public PayAccountItem(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public PayAccountItem(String name) {
		this(name, false);
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}
}

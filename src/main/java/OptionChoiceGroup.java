/*
 * Popup choice group that pairs each option label with a value string in a parallel Vector.
 * getValue returns the selected option's value rather than its label, or "" when nothing is
 * selected.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public final class OptionChoiceGroup extends ChoiceGroup implements NamedValue {

	private final Vector values;

	private final String name;

	public OptionChoiceGroup(final String name) {
		super(null, ChoiceGroup.POPUP);

		values = new Vector();

		this.name = name;
	}

	/**
	 * The label doubles as the value.
	 */
	public final int append(final String option, final Image image) {
		return appendWithValue(option, image, option);
	}

	public final int appendWithValue(final String option, final Image image, final String value) {
		values.addElement(value);
		return super.append(option, image);
	}

	public final String getValue() {
		final int selectedIndex;

		if ((selectedIndex = getSelectedIndex()) == -1) {
			return ("");
		}

		return (values.elementAt(selectedIndex).toString());
	}

	public final String getName() {
		return (name);
	}
	
}

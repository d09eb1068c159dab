/**
 * One row of the portal menu: the label shown and the command id AppHost acts on.
 */
final class MenuItem {

	private final String label;

	private final String commandId;

	MenuItem(final String label, final String commandId) {
		this.label = label;
		this.commandId = commandId;
	}

	public final String getLabel() {
		return label;
	}

	public final String getCommandId() {
		return commandId;
	}
}

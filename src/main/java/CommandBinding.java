import javax.microedition.lcdui.Command;

// Adds a command to the screen when attached and forwards errors to the screen.
final class CommandBinding implements ActionListener
{
    private final AppHost screen;
    private final Command command;

    public CommandBinding(AppHost screen, Command command)
    {
        this.screen = screen;
        this.command = command;
    }

    public void attach()
    {
        // Each call adds the command to the screen again.
        screen.addCommand(command);
    }

    /**
     * Nothing is done here.
     */
    public void onIdle()
    {
    }

    public void onError(Exception error)
    {
        screen.showError(error);
    }
}

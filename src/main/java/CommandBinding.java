import javax.microedition.lcdui.Command;

// Adds a command to the screen when the task starts and forwards errors to the screen.
final class CommandBinding implements ActionListener
{
    private final AppHost screen;
    private final Command command;

    public CommandBinding(AppHost screen, Command command)
    {
        this.screen = screen;
        this.command = command;
    }

    public void onStart()
    {
        // Each call adds the command to the screen again.
        screen.addCommand(command);
    }

    /**
     * Nothing is done here.
     */
    public void onComplete()
    {
    }

    public void onError(Exception error)
    {
        screen.showError(error);
    }
}

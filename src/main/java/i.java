/*
 * Holds the user-visible strings as public static fields with English defaults. When the class
 * loads, they are replaced from the /hovr/hovr.dat resource if it exists. The resource is read as
 * readUTF strings in exactly the field order below, so entries cannot be added, removed or
 * reordered without changing the read sequence too.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class i {
	public static String connectingText = "Connecting...";
	public static String sendingText = "Sending...";
	public static String responsePrefix = "Response: ";
	public static String downloadingText = "Downloading";
	public static String redirectingText = "Redirecting";
	public static String clickText = "Click";
	public static String gotoGameText = "Goto Game";
	public static String exitText = "Exit";
	public static String continueText = "Continue";
	public static String loadingText = "Loading";
	public static String loadingGameText = "Loading Game";
	public static String errorText = "Error";
	public static String startText = "Start";
	public static String loginText = "Login";
	public static String communityText = "Community";
	public static String helpText = "Help";
	public static String infoText = "Info";
	public static String gameMenuTitle = "Game Menu";
	public static String startFailedText = "Application cannot start because an exception was thrown.  ";
	public static String syncingText = "Syncing with server.  Please wait.";
	public static String saveLoginFailedText = "Failed to save login information.";		
	public static String gotoGamePrompt = "Please press Goto Game to continue.";
	public static String networkPermissionText = "Please allow network access.";	
	
	static {
		InputStream stream = null;
		
		try {			
			// A missing resource leaves every default in place. A failure midway keeps the strings
			// read so far and the defaults after them, and only prints the exception.
			if ((stream = Class.forName("i").getResourceAsStream("/hovr/hovr.dat")) != null) {
				DataInputStream in = new DataInputStream(stream);
				connectingText = in.readUTF();			
				sendingText = in.readUTF();			
				responsePrefix = in.readUTF();			
				downloadingText = in.readUTF();			
				redirectingText = in.readUTF();			
				clickText = in.readUTF();			
				gotoGameText = in.readUTF();			
				exitText = in.readUTF();			
				continueText = in.readUTF();
				loadingText = in.readUTF();
				loadingGameText = in.readUTF();
				errorText = in.readUTF();
				startText = in.readUTF();
				loginText = in.readUTF();
				communityText = in.readUTF();
				helpText = in.readUTF();
				infoText = in.readUTF();
				gameMenuTitle = in.readUTF();
				startFailedText = in.readUTF();
				syncingText = in.readUTF();
				// Reading and discarding keeps the next three strings aligned with their entries.
				in.readUTF(); //entry not used
				saveLoginFailedText = in.readUTF();
				gotoGamePrompt = in.readUTF();
				networkPermissionText = in.readUTF();
			}
		} catch (Exception e) {
			System.out.println(e); } finally {
			// Closes the stream whether or not reading succeeded.
			AppHost.closeInput(stream);
		}
		
	}
}

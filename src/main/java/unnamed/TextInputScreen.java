/*
 * Full-screen text entry shared by all editors: one plain box and one password box, each holding
 * up to 512 chars.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen implements CommandListener
{
	private static final Command okCommand = new Command (Strings.get ("shGUICmdOK"), Command.OK, 0);
	private TextEditor listener;

	private static TextInputScreen instance;

	private static InputBox plainBox, secretBox, activeBox;

	/**
	 * Sets the static instance, so a TextInputScreen must be constructed before show is first
	 * called.
	 */
	TextInputScreen()
	{
		plainBox = new InputBox ("", "", 512, TextField.ANY);
		secretBox = new InputBox ("", "", 512, TextField.PASSWORD);
		secretBox.setConstraints (TextField.PASSWORD);
		
		plainBox.addCommand (okCommand);
		plainBox.setCommandListener (this);
		secretBox.addCommand (okCommand);
		secretBox.setCommandListener (this);
		
		instance = this;
	}

	/**
	 * Only a mask exactly equal to PASSWORD picks the secret box. Calling show again replaces the
	 * listener, so only the latest editor receives the text.
	 */
	public static void show (final TextEditor editor, final String title, final String text, final int mask)
	{
		activeBox = (mask == TextField.PASSWORD ? secretBox : plainBox);
		
		activeBox.setTitle (title);
		activeBox.setString (text);
		
		instance.listener = editor;
		ScreenManager.display.setCurrent (activeBox);
	}

	public final void commandAction (final Command command, final Displayable displayable)
	{
		// Only OK is handled: it passes the box text to the editor and returns to the main canvas.
		if (command.equals (okCommand))
		{
			listener.setText (activeBox.getString());
			ScreenManager.display.setCurrent (ScreenManager.getCanvas());
		}
	}
}

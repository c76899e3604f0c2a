/*
 * Takes a camera snapshot, stores it, then hides the viewfinder and stops the player.
 */
package unnamed;

final class SnapshotThread extends Thread
{
	private CameraCapture owner;
	
	SnapshotThread (final CameraCapture owner)
	{
		this.owner = owner;
	}
	
	public final void run ()
	{
		try
		{
			final CameraCapture owner = this.owner;
			
			CameraCapture.setSnapshotData (owner, CameraCapture.captureFrom (owner));
			
			CameraCapture.getVideoControl (owner).setVisible (false);
			CameraCapture.getPlayer (owner).stop();
		}
		catch (Exception error)
		{
			// On failure the capture is stopped and the exception text is shown.
			error.printStackTrace();
			owner.stop();
			ScreenManager.showError (error.toString());
		}
		
		// This runs even after an exception, so any snapshot data stored earlier still gets loaded
		// into the view.
		if (CameraCapture.getSnapshotData (owner) != null) CameraCapture.getSnapshotView (owner).load();
	}
}

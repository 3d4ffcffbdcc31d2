/*
 * Entry point: it opens the window, derives the target files from the first argument and starts
 * the background download. The status and subStatus fields are shared text that Window reads.
 */
import java.awt.event.WindowEvent;
import java.io.File;

public class Main
{
	public static File dirUpdater = new File("sampleclient/updater");

	public static String status = "";
	public static String subStatus = "";

	static
	{
		dirUpdater.mkdirs();
	}

	public static void main(String... args)
	{
		try
		{
			Window.create();

			setStatus("Preparing...");
			setSubStatus("Please wait...");

			try
			{
				// A missing argument throws here and is shown as an error, so the download never
				// starts.
				Downloader.setFiles(args[0]);

				Downloader.download();
			}
			catch (Exception e)
			{
				setStatus("An error occurred!");
				setSubStatus(e.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			if (Window.frame != null)
			{
				// Sending a closing event triggers the frame's EXIT_ON_CLOSE.
				Window.frame.dispatchEvent(new WindowEvent(Window.frame, WindowEvent.WINDOW_CLOSING));
			}
		}
	}

	/**
	 * Synchronized because both the main thread and the download thread call it.
	 */
	public synchronized static void setStatus(String status)
	{
		Main.status = status;

		Window.updateStatus();
	}

	public synchronized static void setSubStatus(String subStatus)
	{
		Main.subStatus = subStatus;

		Window.updateStatus();
	}
}

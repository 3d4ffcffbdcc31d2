/*
 * Shows the two status lines in a fixed 500 by 150 frame. create only schedules the build on the
 * Swing event thread, so frame stays null until that runs; updateStatus skips updates made before
 * then, and createWindow picks up the latest text from Main.
 */
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Window
{
	public static JFrame frame;
	public static JLabel labelStatus;
	public static JLabel labelSubStatus;

	/**
	 * Shares the class lock with updateStatus, so an update cannot see frame set before the labels
	 * exist.
	 */
	public synchronized static void createWindow()
	{
		frame = new JFrame("Sample Client Updater");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setSize(500, 150);
		frame.setResizable(false);
		// With a null layout the labels are placed by setBounds, and the sub-label starts at y 70,
		// just below the status label's 20 + 50.
		frame.setLayout(null);

		labelStatus = new JLabel(Main.status, JLabel.CENTER);
		labelStatus.setFont(new Font("Consolas", Font.PLAIN, 40));
		labelStatus.setBounds(0, 20, 500, 50);
		frame.getContentPane().add(labelStatus);

		labelSubStatus = new JLabel(Main.subStatus, JLabel.CENTER);
		labelSubStatus.setFont(new Font("Consolas", Font.PLAIN, 13));
		labelSubStatus.setBounds(0, 70, 500, 20);
		frame.getContentPane().add(labelSubStatus);

		frame.setVisible(true);
	}

	public static void create()
	{
		SwingUtilities.invokeLater(Window::createWindow);
	}

	public synchronized static void updateStatus()
	{
		if (frame != null)
		{
			labelStatus.setText(Main.status);
			labelSubStatus.setText(Main.subStatus);
		}
	}
}

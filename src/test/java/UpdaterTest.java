import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class UpdaterTest
{
	public static String hex(String text)
	{
		return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void startShowsErrorForPathNotEndingInJar() throws Exception
	{
		Main.main(hex("some/dir/client.txt"));
		SwingUtilities.invokeAndWait(() -> {});

		assertEquals("Sample Client Updater", Window.frame.getTitle());
		assertEquals("An error occurred!", Window.labelStatus.getText());
		assertEquals("java.lang.RuntimeException: JAR file name doesn't end with \".jar\"", Window.labelSubStatus.getText());
	}

	@Test
	public void decodesPercentEncodedHexPathIntoJarAndJson()
	{
		String encoded = hex("some%20dir/k%C3%BC.jar");

		assertEquals("some dir/k\u00fc.jar", Decoder.decodeFilename(encoded));

		Downloader.setFiles(encoded);

		assertEquals(new File("some dir/k\u00fc.jar"), Downloader.fileJar);
		assertEquals(new File("some dir/k\u00fc.json"), Downloader.fileJson);
	}
}

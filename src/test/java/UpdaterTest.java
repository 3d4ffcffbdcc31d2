/*
 * Tests the updater's path handling and downloads. The program takes its client path as
 * hex-encoded text. The tests check that a path not ending in ".jar" puts an error in the window,
 * and that percent escapes decode into matching jar and json paths. They also check that a
 * download from a local HTTPS server replaces both files, or reports an error and keeps the old
 * jar. serveAndTarget points Downloader's URLs and target files at a fresh server and a temp jar.
 * All tests share static fields of Downloader, Main and Window.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdaterTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Turns the UTF-8 bytes into lowercase hex pairs, so "a" becomes "61".
	 */
	public static String hex(String text)
	{
		return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void startShowsErrorForPathNotEndingInJar() throws Exception
	{
		Main.main(hex("some/dir/client.txt"));
		// Waits for an empty task on the Swing event thread, so events queued before it have run
		// before the labels are read.
		SwingUtilities.invokeAndWait(() -> {});

		assertEquals("Sample Client Updater", Window.frame.getTitle());
		assertEquals("An error occurred!", Window.labelStatus.getText());
		assertEquals("java.lang.RuntimeException: JAR file name doesn't end with \".jar\"", Window.labelSubStatus.getText());
	}

	@Test
	public void decodesPercentEncodedHexPathIntoJarAndJson()
	{
		// "%20" decodes to a space and "%C3%BC" to the UTF-8 bytes of ü.
		String encoded = hex("some%20dir/k%C3%BC.jar");

		assertEquals("some dir/k\u00fc.jar", Decoder.decodeFilename(encoded));

		Downloader.setFiles(encoded);

		assertEquals(new File("some dir/k\u00fc.jar"), Downloader.fileJar);
		// The json path is the jar path with its extension swapped.
		assertEquals(new File("some dir/k\u00fc.json"), Downloader.fileJson);
	}

	public File serveAndTarget(File served) throws Exception
	{
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address.
		String url = "https://localhost:" + UpdateServer.start(served, 0).getAddress().getPort() + "/";

		Downloader.urlJar = new URL(url + "sampleclient.jar");
		Downloader.urlJson = new URL(url + "sampleclient.json");

		File client = temp.newFile("client.jar");
		Files.writeString(client.toPath(), "old");
		Downloader.setFiles(hex(client.getPath()));

		return client;
	}

	@Test
	public void downloadReplacesJarAndJsonWithServedFiles() throws Exception
	{
		File served = temp.newFolder();
		byte[] jar = new byte[300000];
		// Seed 1 gives the same content every run.
		new Random(1).nextBytes(jar);
		Files.write(new File(served, "sampleclient.jar").toPath(), jar);
		Files.writeString(new File(served, "sampleclient.json").toPath(), "{}");
		File client = serveAndTarget(served);

		Downloader.downloadFiles();

		assertArrayEquals(jar, Files.readAllBytes(client.toPath()));
		assertEquals("{}", Files.readString(Downloader.fileJson.toPath()));
		assertFalse(Downloader.fileJarCache.exists());
		assertFalse(Downloader.fileJsonCache.exists());
		assertEquals("Finished Updating!", Main.status);
	}

	@Test
	public void downloadShowsErrorAndKeepsJarWhenServerLacksIt() throws Exception
	{
		File served = temp.newFolder();
		Files.writeString(new File(served, "sampleclient.json").toPath(), "{}");
		File client = serveAndTarget(served);

		Downloader.download();
		// download() runs its work on Downloader.thread, so the checks wait for that thread to
		// end.
		Downloader.thread.join();

		assertEquals("An error occurred!", Main.status);
		// The message argument shows the actual sub-status if the check fails.
		assertTrue(Main.subStatus, Main.subStatus.startsWith("java.lang.RuntimeException: java.io.FileNotFoundException"));
		assertEquals("old", Files.readString(client.toPath()));
	}
}

/*
 * Downloads the client's JSON and JAR over HTTPS into a cache directory, then copies them over
 * target paths derived from an encoded file name, reporting progress through Main's status
 * setters. setFiles must run before download, because downloadFiles writes to fileJar and
 * fileJson. The static block builds both URLs from the updater.url system property, or a fixed
 * default base, and installs its TLS context as the process default. A new call to download stops
 * any earlier download thread before it starts a new one.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class Downloader
{
	/**
	 * These are relative paths, so they resolve against the working directory.
	 */
	public static File dirCache = new File("sampleclient/updater/cache");

	public static File fileJar;
	public static File fileJson;

	public static File fileJarCache = new File("sampleclient/updater/cache/sampleclient.jar");
	public static File fileJsonCache = new File("sampleclient/updater/cache/sampleclient.json");

	public static URL urlJar;
	public static URL urlJson;
	public static Thread thread = null;

	public static SSLContext sslContext;
	public static InvalidHostnameVerifier hostnameVerifier = new InvalidHostnameVerifier();

	static
	{
		try
		{
			dirCache.mkdirs();

			// The base must end with a slash because the file names are appended directly.
			String url = System.getProperty("updater.url", "https://updates.example/sampleclient/download/");

			urlJar = new URL(url + "sampleclient.jar");
			urlJson = new URL(url + "sampleclient.json");

			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new X509TrustManager[] { new InvalidTrustManager() }, null);
			SSLContext.setDefault(sslContext);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void setFiles(String encoded)
	{
		String filename = Decoder.decodeFilename(encoded);

		// A decoded name such as "client.jar" gives "client.json", since the substring drops the
		// last four characters ".jar".
		if (!filename.endsWith(".jar"))
		{
			throw new RuntimeException("JAR file name doesn't end with \".jar\"");
		}

		fileJar = new File(filename);

		fileJson = new File(filename.substring(0, filename.length() - 4) + ".json");
	}

	public static void pipeAll(InputStream is, OutputStream os)
	{
		try
		{
			// The buffer holds 262144 bytes (256 KB), and progress is reported after each chunk
			// read.
			byte[] buffer = new byte[262144];
			int length;

			int totalLength = 0;

			while ((length = is.read(buffer)) != -1)
			{
				totalLength += length;

				os.write(buffer, 0, length);

				// Integer division rounds down, so 3000 bytes shows as "2 KB".
				Main.setSubStatus((totalLength / 1024) + " KB");
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void downloadCache(URL url, File fileCache)
	{
		try
		{
			HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();

			httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
			httpsUrlConnection.setRequestMethod("GET");
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.connect();

			// Try-with-resources closes both streams before the finally block disconnects.
			try (InputStream is = httpsUrlConnection.getInputStream(); FileOutputStream fos = new FileOutputStream(fileCache))
			{
				pipeAll(is, fos);
			}
			finally
			{
				httpsUrlConnection.disconnect();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void replace(File fileFrom, File fileTo)
	{
		// Opening fileTo with FileOutputStream truncates it, so the target ends up holding exactly
		// the cached bytes.
		try (FileInputStream fis = new FileInputStream(fileFrom); FileOutputStream fos = new FileOutputStream(fileTo))
		{
			pipeAll(fis, fos);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void downloadFiles()
	{
		Main.setStatus("Downloading JSON...");
		Main.setSubStatus("Please wait...");

		// Both files reach the cache before either target is touched, so a failed download throws
		// before any replace and leaves the existing files as they were.
		downloadCache(urlJson, fileJsonCache);

		Main.setStatus("Downloading JAR...");
		Main.setSubStatus("Please wait...");

		downloadCache(urlJar, fileJarCache);

		Main.setStatus("Replacing JSON...");
		Main.setSubStatus("Please wait...");

		replace(fileJsonCache, fileJson);

		Main.setStatus("Replacing JAR...");
		Main.setSubStatus("Please wait...");

		replace(fileJarCache, fileJar);

		Main.setStatus("Cleaning up...");
		Main.setSubStatus("Please wait...");

		// The results of delete are not checked.
		fileJarCache.delete();
		fileJsonCache.delete();

		Main.setStatus("Finished Updating!");
		Main.setSubStatus("Start your game!");
	}

	public static void download()
	{
		if (thread != null)
		{
			thread.stop();
		}

		thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// An exception from any step ends here and is shown in the window instead of
					// escaping the thread.
					downloadFiles();
				}
				catch (Exception e)
				{
					Main.setStatus("An error occurred!");
					Main.setSubStatus(e.toString());
				}
			}
		};

		// As a daemon, the thread does not keep the JVM alive once other threads finish.
		thread.setDaemon(true);
		thread.start();
	}

	public static class InvalidHostnameVerifier implements HostnameVerifier
	{
		@Override
		public boolean verify(String hostname, SSLSession sslSession)
		{
			return true;
		}
	}

	public static class InvalidTrustManager implements X509TrustManager
	{
		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
		{

		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
		{

		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return null;
		}
	}
}

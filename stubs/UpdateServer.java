// Stand-in for the update server, which can't be had here: a small HTTPS file server on
// localhost that serves the files of a folder by their path, 404 for a missing one.
// Its key is a throwaway self-signed one, made at start with the JDK's keytool.
// Start: java stubs/UpdateServer.java <folder> <port>

import java.io.File;
import java.io.FileInputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class UpdateServer
{
	public static HttpsServer start(File folder, int port) throws Exception
	{
		char[] password = "throwaway".toCharArray();
		File fileKeyStore = File.createTempFile("updateserver", ".p12");

		fileKeyStore.delete();
		fileKeyStore.deleteOnExit();

		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
			"-dname", "CN=Update Server Stand-in", "-validity", "1", "-keystore", fileKeyStore.getPath(), "-storepass", new String(password))
			.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();

		if (keytool.waitFor() != 0)
		{
			throw new RuntimeException("keytool failed to make the key");
		}

		KeyStore keyStore = KeyStore.getInstance("PKCS12");

		try (FileInputStream fis = new FileInputStream(fileKeyStore))
		{
			keyStore.load(fis, password);
		}

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, password);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", exchange ->
		{
			File file = new File(folder, exchange.getRequestURI().getPath());

			if (file.isFile())
			{
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
			}

			exchange.close();
		});
		server.start();

		return server;
	}

	public static void main(String... args) throws Exception
	{
		HttpsServer server = start(new File(args[0]), Integer.parseInt(args[1]));

		System.out.println("Serving " + args[0] + " at https://localhost:" + server.getAddress().getPort() + "/");
	}
}

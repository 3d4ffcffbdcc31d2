/**
 * Turns hex text into a string in two stages: hex digit pairs become UTF-8 bytes, and that result
 * is then read as percent-encoded text; any exception in a stage makes it return null.
 */
public class Decoder
{
	/**
	 * Any non-hex character maps to 0; for example 'c' gives 99 - 97 + 10 = 12.
	 */
	public static int toDec(char c)
	{
		if ('0' <= c && c <= '9')
		{
			return c - '0';
		}
		else if ('a' <= c && c <= 'f')
		{
			return c - 'a' + 10;
		}
		else if ('A' <= c && c <= 'F')
		{
			return c - 'A' + 10;
		}

		return 0;
	}

	public static String decodeHex(String encoded)
	{
		try
		{
			byte[] data = new byte[encoded.length() / 2];

			// An odd-length input makes charAt(i + 1) throw on the last pair, so the method
			// returns null.
			for (int i = 0; i < encoded.length(); i += 2)
			{
				int d0 = toDec(encoded.charAt(i));
				int d1 = toDec(encoded.charAt(i + 1));

				// The first digit fills the upper four bits: "4a" gives (4 << 4) | 10 = 74.
				data[i / 2] = (byte)((d0 << 4) | d1);
			}

			return new String(data, "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String decodeURI(String encoded)
	{
		try
		{
			byte[] raw = new byte[encoded.length()];
			int length = 0;

			for (int i = 0; i < encoded.length(); ++i)
			{
				char c = encoded.charAt(i);

				if (c == '%')
				{
					int d0 = toDec(encoded.charAt(i + 1));
					int d1 = toDec(encoded.charAt(i + 2));

					c = (char)((d0 << 4) | d1);
					i += 2;
				}

				// Characters other than '%' keep only their low 8 bits; a '%' with fewer than two
				// characters after it throws and yields null.
				raw[length++] = (byte)c;
			}

			byte[] data = new byte[length];
			System.arraycopy(raw, 0, data, 0, length);

			return new String(data, "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String decodeFilename(String encoded)
	{
		return decodeURI(decodeHex(encoded));
	}
}

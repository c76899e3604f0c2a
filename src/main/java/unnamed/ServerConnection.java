package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public abstract class ServerConnection
{
	/**
	 * States if a connection to the server is established.
	 */
	protected boolean connected;

	/**
	 * The server of the current connection, if any.
	 */
	protected String server;

	/**
	 * The RSA cipher that encrypts the session key with the server's public key.
	 */
	protected RsaCipher rsa;

	/**
	 * The AES cipher of the encrypted frames, keyed with the session key.
	 */
	protected AesCipher aes;
	
	/**
	 * The session key used by 'writeEncrypted()'. Writers wait on 'lock'
	 * until it has been set.
	 */
	protected ByteKey sessionKey;

	/**
	 * The lock to wait on until the session key is available.
	 */
	protected Object lock = new Object();
	
	/**
	 * Creates a new empty connection object.
	 */
	public ServerConnection()
	{
		rsa = new RsaCipher();
		aes = new AesCipher();
	}

	/**
	 * Establishes a connection to the given server/port combination.
	 */
	public abstract void connect (String server, int port, ConnectionListener listener, String proxyHost, int proxyPort
	) throws IOException;
	
	/**
	 * Disconnects the client from the server.
	 */
	public abstract void disconnect ();
	
	/**
	 * Reads a frame from the specified input stream, even if its data arrives in multiple
	 * actual 'read' operations.
	 * <p>A frame starts with a type byte, followed by four bytes holding the length of the
	 * frame's data (big endian) and then the data itself.
	 *
	 * @param instream The stream to read frames from.
	 * @return The frame's data if its type byte is 0, otherwise null.
	 */
	public static byte[] readPacket (InputStream instream)
	{
		try
		{
			// At end of stream read() gives -1, which masks to 0xff; four such bytes make length
			// -1, which the check below rejects.
			int startByte = instream.read(); // the frame type; the next four bytes are the length
			int messageLength = ( (instream.read() & 0xff) << 24);
			messageLength += ( (instream.read() & 0xff) << 16);
			messageLength += ( (instream.read() & 0xff) << 8);
			messageLength += (instream.read() & 0xff);
			// A length with its top bit set is negative as an int and is refused, so a frame holds
			// at most 2^31 - 1 bytes.
			if (messageLength < 0) throw new IOException ("Invalid frame length: " + messageLength);
			
			// the data is collected as it arrives, so memory grows only with the bytes actually received
			final byte[] chunk = new byte[Math.min (messageLength, 4096)];
			final ByteArrayOutputStream data = new ByteArrayOutputStream (chunk.length);
			for (int j = 0; j < messageLength;)
			{
				// read may return fewer bytes than asked, so the loop runs until the whole length
				// has arrived.
				final int count = instream.read (chunk, 0, Math.min (chunk.length, messageLength - j));
				if (count < 0) throw new EOFException();
				data.write (chunk, 0, count);
				j += count;
			}
			
			// only plain frames (type 0) are returned
			if (startByte == 0) return data.toByteArray();
			
			// Frames of other types are still read to their end, so the stream stays on the next
			// frame's header.
			return null;
		}
		catch (Throwable error)
		{
			// Checked exceptions such as IOException leave here undeclared.
			throw rethrow (error);
		}
	}

	/**
	 * Sends a plain packet with the whole command; the second header byte is always 0.
	 *
	 * @param outstream The stream to send packets onto.
	 * @param type   The first header byte.
	 * @param account   Not used.
	 * @param command   The packet data, may be null.
	 */
	public final void writePacket (OutputStream outstream, int type, int account, byte[] command)
	{
		// 'account' is ignored; the second header byte is always 0.
		writeRaw (outstream, type, 0, command, 0, command == null ? 0 : command.length);
	}

	/**
	 * Sends a plain frame: a 0 byte, the length of the rest (four bytes, big endian),
	 * the two header bytes and the first 'endIndex' bytes of the command.
	 *
	 * @param outstream  The stream to send packets onto.
	 * @param type    The first header byte.
	 * @param account    The second header byte.
	 * @param command    The packet data, may be null.
	 * @param startIndex Not used.
	 * @param endIndex   The number of command bytes to send.
	 */
	public static void writeRaw (OutputStream outstream, int type, int account, byte[] command, int startIndex, int endIndex)
	{
		try
		{
			// The whole frame is built first and written in one call under the stream's lock, so
			// concurrent writers never interleave frames.
			synchronized (outstream)
			{
				// The length counts the two header bytes and the command, not the five prefix
				// bytes: a 10-byte command gives length 12 and a 17-byte frame.
				final int length = command == null ? 2 : endIndex + 2;
				final byte[] result = new byte[length + 5];
				result[0] = 0;
				result[1] = (byte) (length >> 24);
				result[2] = (byte) (length >> 16);
				result[3] = (byte) (length >> 8);
				result[4] = (byte) (length);
				result[5] = (byte) type;
				result[6] = (byte) account;
				// endIndex must not exceed command.length, or arraycopy throws.
				if (command != null) System.arraycopy (command, 0, result, 7, endIndex);
				outstream.write (result);
			}
		}
		catch (Throwable error)
		{
			throw rethrow (error);
		}
	}

	/**
	 * Sends a packet encrypted with the session key as a frame of type 1.
	 * Does nothing when not connected; waits for the session key if it is not set yet.
	 *
	 * @param outstream The stream to send the encrypted packets onto.
	 * @param type   The first header byte.
	 * @param account   The second header byte.
	 * @param command   The packet data.
	 */
	protected final void writeEncrypted (OutputStream outstream, int type, int account, byte[] command)
	{
		// When not connected the packet is dropped without notice.
		if (!connected) return;

		// if no session key is set, wait until one is available...
		synchronized (lock)
		{
			// Waits once, so whoever sets sessionKey must notify on 'lock'.
			if (sessionKey == null)
			{
				try
				{
					lock.wait();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// the header bytes and the command are padded to the next multiple of 16 bytes;
		// every padding byte holds the padding length.
		final int dataLength = 2 + command.length;
		// Always the next multiple of 16 above dataLength: 5 command bytes give 7 data bytes, a
		// 16-byte buffer and padding 9; 14 command bytes give exactly 16 data bytes, so a whole
		// 16-byte block of padding is added.
		final byte[] buffer = new byte[ ( (dataLength / 16) + 1 << 4)];
		final int padding = buffer.length - dataLength;

		buffer[0] = (byte) type;
		buffer[1] = (byte) account;

		// command must not be null here, unlike in writePacket.
		System.arraycopy (command, 0, buffer, 2, command.length);
		for (int i = dataLength; i < buffer.length; i++) buffer[i] = (byte) padding;
		// command is reused as the output buffer of the same length.
		command = new byte[buffer.length];

		try
		{
			// aes is shared, so the key setup and all the blocks of one packet run under its lock.
			synchronized (aes)
			{
				aes.init (true, sessionKey);

				for (int p = 0; p < buffer.length;)
				{
					// Advances by the number of bytes process reports as handled.
					p += aes.process (buffer, p, command, p);
				}
			}

			synchronized (outstream)
			{
				outstream.write (1); // encrypted message frame
				// write(int) sends only the low eight bits, so the top byte needs no mask.
				outstream.write (command.length >> 3 * 8);
				outstream.write (command.length >> 2 * 8 & 0xff);
				outstream.write (command.length >> 1 * 8 & 0xff);
				outstream.write (command.length & 0xff);
				outstream.write (command);

			}
		}
		catch (Exception e)
		{
			// Unlike writeRaw, failures here are only printed, not thrown.
			e.printStackTrace();
		}
	}

	/**
	 * Opens the stream connection.
	 */
	public abstract StreamConnection openConnection () throws IOException;
	
	/**
	 * Returns if a connection has been established.
	 */
	public final boolean isConnected ()
	{
		return this.connected;
	}

	/**
	 * Sends a plain packet.
	 */
	public abstract void sendPlain (int type, int account, byte[] data);
	
	/**
	 * Sends a packet encrypted with the session key.
	 */
	public abstract void sendEncrypted (int type, int account, byte[] data);

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		// The cast to T is erased, so the throwable passes unchanged; the return type lets callers
		// write 'throw rethrow(e)'.
		throw (T) thrown;
	}
}

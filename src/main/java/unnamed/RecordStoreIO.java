/*
 * Helpers for record stores that hold a single record, plus readers for images stored as
 * length-prefixed byte blocks. writeTable stores a Hashtable as alternating UTF key and value
 * strings in one record, and readTable reads it back. writeRecord and readRecord do the same for
 * raw bytes. Both writers delete every existing record first, and both readers give up unless
 * exactly one record exists. Store errors are printed rather than thrown, while image read errors
 * propagate.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordStoreIO {

	private DataInputStream in;
	private boolean wideLength;

	public RecordStoreIO() {
	}

	public static Hashtable readTable(String storeName) {
		Hashtable h = new Hashtable();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			// Any record count other than one yields an empty table.
			if (re.numRecords() != 1) {
				return h;
			}
			byte[] temp = re.nextRecord();
			if (temp == null) {
				throw new NullPointerException();
			}
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					temp));
			// Pairs are read until the buffer is used up; if reading fails partway, the pairs
			// already put are still returned.
			while (dis.available() != 0) {
				h.put(dis.readUTF(), dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
			System.err.println("Store name: " + storeName);
			e.printStackTrace();
		} finally {
			try {
				// store is still null when opening failed, and the resulting exception is
				// swallowed here.
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return h;
	}

	public static void writeTable(String storeName, Hashtable t) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration re = store
					.enumerateRecords(null, null, false);
			// Every existing record is removed first, so the store ends up holding only the new
			// record that the readers require.
			for (int i = 0; i < re.numRecords(); i++) {
				store.deleteRecord(re.nextRecordId());
			}
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(list);

			Enumeration e = t.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				dos.writeUTF(key);
				// Values are cast to String, so a value of another type aborts the write after the
				// old records are already deleted.
				dos.writeUTF((String) t.get(key));
			}
			byte[] temp = list.toByteArray();
			store.addRecord(temp, 0, temp.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void writeRecord(String storeName, byte[] data, int offset,
			int length) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration re = store
					.enumerateRecords(null, null, false);
			for (int i = 0; i < re.numRecords(); i++) {
				store.deleteRecord(re.nextRecordId());
			}
			store.addRecord(data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static byte[] readRecord(String storeName) {
		byte[] record = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			// Returns null both for a record count other than one and when opening the store
			// fails.
			if (re.numRecords() != 1) {
				return null;
			}
			record = re.nextRecord();
			if (record == null) {
				throw new NullPointerException();
			}
		} catch (Exception e) {
			System.err.println("Store name: " + storeName);
			e.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return record;
	}

	public RecordStoreIO(InputStream in) {
		this(in, false);
	}

	/**
	 * When wideLength is true, image blocks use a 3-byte length prefix instead of a 2-byte one.
	 */
	public RecordStoreIO(InputStream in, boolean wideLength) {
		this.in = new DataInputStream(in);
		this.wideLength = wideLength;
	}

	public Image readImage() {
		return readImageData(in, wideLength);
	}

	/**
	 * Reads a big-endian length prefix and then that many bytes. For example, the prefix bytes
	 * 0x01 0x2C give 256 + 44 = 300 bytes. A zero length returns null instead of an image, and an
	 * IOException is rethrown unchecked.
	 */
	private static Image readImageData(DataInputStream in, boolean wideLength) {
		try {
			int length = 0;
			if (wideLength) {
				length += in.read() << 16;
			}
			length += in.read() << 8;
			length += in.read();
			byte[] data = new byte[length];
			in.readFully(data);
			Image image = null;
			if (length != 0) {
				image = Image.createImage(data, 0, length);
			}
			return image;
		} catch (IOException e) {
			throw RecordStoreIO.<RuntimeException>rethrow(e);
		}
	}

	public static Image skipAndReadImage(InputStream in, int skip, boolean wideLength)
			throws IOException {
		DataInputStream dis = new DataInputStream(in);
		// Each skipped block uses the same prefix format, so skip counts whole images before the
		// one that is decoded.
		for (int i = 0; i < skip; i++) {
			int length = 0;
			if (wideLength) {
				length += dis.read() << 16;
			}
			length += dis.read() << 8;
			length += dis.read();
			dis.skipBytes(length);
		}
		return readImageData(dis, wideLength);
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original checked exception propagates unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

}

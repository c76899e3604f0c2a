/*
 * Stand-in for FileConnection.setFileConnection in MicroEmulator 2.0.4's
 * JSR-75 file system, whose setFileConnection does nothing: the connection
 * stays on its folder, so the file chooser can neither open a sub-folder nor
 * get a chosen file's size. Given to MicroEmulator with --impl after
 * org.microemu.cldc.file.FileSystem, it hands out that file system's own
 * connections wrapped: setFileConnection(name) reopens the connection on name
 * in its folder (".." the folder's parent); every other call goes to
 * MicroEmulator's connection unchanged. Not part of the MIDlet: built into
 * target/shmessenger-camera.jar.
 */
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public final class SetFileConnection implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
		ImplFactory.unregistedGCF("file", files);
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, final int mode, final boolean timeouts) throws IOException {
				final FileConnection[] c = { (FileConnection) files.open(name, mode, timeouts) };
				return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { FileConnection.class }, (proxy, m, args) -> {
					if (m.getName().equals("setFileConnection")) {
						String url = c[0].getURL();
						FileConnection next = (FileConnection) files.open(args[0].equals("..")
								? url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1) : url + args[0], mode, timeouts);
						c[0].close();
						c[0] = next;
						return null;
					}
					try {
						return m.invoke(c[0], args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
			}
		});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}

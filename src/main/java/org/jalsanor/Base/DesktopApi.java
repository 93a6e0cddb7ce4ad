package org.jalsanor.Base;

import java.awt.Desktop;
import java.net.URI;

public class DesktopApi
{
	// Open the address in the system's browser.  Returns false when it could not be opened.
	public static boolean browse(URI uri)
	{
		if (uri == null)
			return false;
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
				return true;
			}
			new ProcessBuilder("xdg-open", uri.toString()).start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

// Stand-in for the host's utilities.
package org.dorvitor.util;

import java.io.*;

public class Utils
	{
	public static String throwableToString(Throwable aThrowable)
		{
		StringWriter w = new StringWriter();
		aThrowable.printStackTrace(new PrintWriter(w));
		return w.toString();
		}
	}

// Stand-in for the host's boot utilities.
package org.dorvitor.layer0.boot;

import org.dorvitor.container.config.IConfiguration;

public class BootUtils
	{
	public static boolean bootedFromJar(IConfiguration aConfig)
		{
		return BootUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar");
		}

	public static String getInstallPath(IConfiguration aConfig)
		{
		return aConfig.getString("install.path", System.getProperty("user.dir"));
		}
	}

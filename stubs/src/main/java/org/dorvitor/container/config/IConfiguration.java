// Stand-in for the host's configuration.
package org.dorvitor.container.config;

public interface IConfiguration
	{
	String getString(String aName, String aDefault);
	}

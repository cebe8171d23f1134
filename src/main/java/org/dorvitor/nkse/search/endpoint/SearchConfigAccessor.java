/*
 * Supplies the text-index configuration: the directory that holds the index and the stemming
 * analyzer class, as a small config tree. When the system booted from a jar, the index goes into a
 * new directory under the system temp directory; otherwise it goes in searchIndex under the
 * install path.
 */
package org.dorvitor.nkse.search.endpoint;

import java.io.File;

import org.dorvitor.container.config.IConfiguration;
import org.dorvitor.layer0.boot.BootUtils;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class SearchConfigAccessor  extends StandardAccessorImpl
	{
	public SearchConfigAccessor()
		{
		declareThreadSafe();
		}

	@Override
	public void onSource( INKFRequestContext context ) throws Exception
		{
		String searchDir = null;

		IConfiguration config = context.getKernelContext().getKernel().getConfiguration();
		if (BootUtils.bootedFromJar(config))
			{
			// The temporary file exists only to find the temp directory; it is deleted at once,
			// and the index directory name carries the current time in milliseconds, so calls made
			// at different times get different directories.
			File temp = File.createTempFile("NKSE-Search-Temp" + System.currentTimeMillis(), null);
			File tempDir = temp.getParentFile();
			temp.delete();
			File searchDirFile = new File(tempDir, "NKSE-Search-Index" + System.currentTimeMillis() + File.separator);
			searchDirFile.mkdir();
			searchDir = searchDirFile.toURI().toString();
			}
		else
			{
			String base = BootUtils.getInstallPath(config);
			// Here the directory is a plain path string ending in a slash, whereas the jar case
			// gives a file URI.
			searchDir = base + "/searchIndex/";
			}

		HDSBuilder b = new HDSBuilder();
		b.pushNode("config");
		b.addNode("directory",searchDir);
		b.addNode("analyzerClass","org.dorvitor.text.search.endpoint.PorterStemmingAnalyzer");
		b.popNode();

		context.createResponseFrom(b.getRoot());
		}

	public void onExists(INKFRequestContext context) throws Exception
		{
		// This resource always reports that it exists.
		context.createResponseFrom(Boolean.TRUE);
		}
	}

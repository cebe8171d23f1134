// Stand-in for the host's start: loads the modules, serves HTTP, and issues each identifier typed.
package org.dorvitor.layer0.boot;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.util.*;

import org.dorvitor.layer0.kernel.Kernel;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;

import com.sun.net.httpserver.HttpServer;

public class Boot
	{
	public static Kernel load(String... aModuleFiles) throws Exception
		{
		Kernel kernel = new Kernel();
		kernel.load(Boot.class.getResource("/module.xml"));
		for (String file : aModuleFiles)
			kernel.load(new File(file).toURI().toURL());
		return kernel;
		}

	public static void main(String[] aArgs) throws Exception
		{
		Kernel kernel = load(aArgs);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.port", 8080)), 0);
		server.createContext("/", aExchange ->
			{
			Map<String, String> transport = new HashMap<>();
			String query = aExchange.getRequestURI().getRawQuery();
			for (String parameter : query == null ? new String[0] : query.split("&"))
				transport.put("httpRequest:/param/" + URLDecoder.decode(parameter.replaceFirst("=.*", ""), UTF_8), URLDecoder.decode(parameter.replaceFirst("^[^=]*=?", ""), UTF_8));
			int status = 200;
			byte[] body;
			try
				{
				Object answer = kernel.issue("res:" + aExchange.getRequestURI().getPath(), transport, false);
				body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(UTF_8);
				if (answer instanceof String || answer instanceof IHDSNode)
					aExchange.getResponseHeaders().set("Content-Type", (answer instanceof String ? "text/html" : "text/xml") + "; charset=utf-8");
				}
			catch (NKFException e)
				{
				status = 500;
				body = (e.getDeepestId() + ": " + e.getDeepestMessage()).getBytes(UTF_8);
				}
			if (transport.containsKey("httpResponse:/redirect"))
				{
				status = 302;
				aExchange.getResponseHeaders().set("Location", transport.get("httpResponse:/redirect"));
				}
			aExchange.sendResponseHeaders(status, body.length);
			aExchange.getResponseBody().write(body);
			aExchange.close();
			});
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			{
			try
				{
				System.out.println(kernel.issue(line.trim(), new HashMap<>(), false));
				}
			catch (NKFException e)
				{
				System.out.println(e.getDeepestId() + ": " + e.getDeepestMessage());
				}
			}
		server.stop(0);
		}
	}

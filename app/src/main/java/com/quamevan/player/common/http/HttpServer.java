/*
 * Serves HTTP requests by handing each one to a supplied handler, or to the NanoHTTPD base class's
 * own serve when no handler was given. The base server gets the port and the process's current
 * working directory as an absolute path.
 */
package com.quamevan.player.common.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class HttpServer extends NanoHTTPD {

	public interface HttpHandler {
		Response serve(String uri, String method, Properties header, Properties parms, Properties files);
	}

	private HttpHandler mHandler;

	public HttpServer(HttpHandler handler, int port, Context context) throws IOException {
		super(port, new File(".").getAbsoluteFile());
		mHandler = handler;
		setContext(context);
	}

	@Override
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		// The handler is fixed at construction, so a null handler means every request takes the
		// base-class path.
		return mHandler != null ? mHandler.serve(uri, method, header, parms, files)
				: super.serve(uri, method, header, parms, files);
	}

}

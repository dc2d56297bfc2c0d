/*
 * The previous default handler is captured at construction, so this object must be built before it
 * replaces the default. Each crash overwrites stack.trace, so only the latest trace is kept.
 */
package org.bririra;

import android.app.Activity;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the stack trace of an uncaught exception in the private file stack.trace, then hands the
 * exception on to the handler that was the default before this one.
 */
class TopExceptionHandler implements Thread.UncaughtExceptionHandler{
	private final Thread.UncaughtExceptionHandler previous;
	private final Activity app;
	
	public TopExceptionHandler(Activity app) {
		this.previous=Thread.getDefaultUncaughtExceptionHandler();
		this.app=app;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter trace=new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		try {
			// A failed write is ignored, so the exception still reaches the previous handler.
			FileOutputStream out=app.openFileOutput("stack.trace", Context.MODE_PRIVATE);
			out.write(trace.toString().getBytes());
			out.close();
		} catch (IOException ioe) {
		}
		// With no earlier default handler, the exception ends here.
		if(previous!=null)
			previous.uncaughtException(t, e);
	}
}

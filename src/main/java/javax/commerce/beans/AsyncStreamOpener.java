/*
 * Opens resource streams on one shared worker thread, so a caller waits a bounded time instead of
 * blocking on the load. getInputStream starts the worker on first use, or again if it has died.
 * fetchInputStream queues a Request and blocks in its getStream. run drains the queue in batches,
 * and each Request's service stores a stream or exception, then wakes its waiter. The queue is
 * guarded by its own monitor, and each Request by its own.
 */
package javax.commerce.beans;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.commerce.base.JECFThread;
import javax.commerce.util.Debug;

/**
 * This class opens "resource" InputStreams on a background thread.
 * Callers queue a request and wait a limited time for the stream;
 * if it is not ready by then, an IOException is thrown.
 *
 **/

class AsyncStreamOpener implements Runnable {

    static InputStream getInputStream(Object context,String resource)
	throws IOException
    {
	if (thisThread == null || !thisThread.isAlive()) {
	    singleton = new AsyncStreamOpener();
	    thisThread = new JECFThread(singleton);
	    thisThread.start();
	}
	return(singleton.fetchInputStream(context, resource));
    }

    private static AsyncStreamOpener singleton = null;
    private static Thread thisThread = null;

    private Vector queue = new Vector();

    public void run() {
	Request [] batch;
	while (true) {
	    synchronized(queue) {
		if (queue.size() == 0) {
		    try {
			// The wait lasts at most one second when the queue is empty. The notify in
			// fetchInputStream ends it early, and an empty batch is harmless.
			queue.wait(1000);
		    } catch (Exception e) {
		    }
		}
		// The queue is copied and cleared under the lock, so servicing runs outside it and new
		// requests can be queued meanwhile.
		batch = new Request[queue.size()];
		queue.copyInto(batch);
		queue.removeAllElements();
	    }
	    for (int i=0;i<batch.length;i++) {
		batch[i].service();
	    }
	}
    }

    private InputStream fetchInputStream(Object context,String resource)
	throws IOException
    {
	Request r = new Request(context,resource);

	synchronized(queue) {
	    queue.addElement(r);
	    queue.notify();
	}
	return r.getStream();
    }

    class Request {
	Object context;
	String name;
	InputStream ret;
	IOException ioe;

	Request(Object context, String name) {
	    this.context =context;
	    this.name = name;
	}

	/**
	 * wait releases this Request's monitor, which lets the synchronized service run and call
	 * notifyAll.
	 */
	synchronized
	InputStream getStream() throws IOException {
	    // With count starting at 50, there are 49 waits of 100 ms before the break, about 4.9
	    // seconds in all.
	    int count = 50;
	    while (ret == null && ioe == null) {
		count --;
		if (count > 0)
		    try {
			wait(100);
		    } catch (InterruptedException e) {
			throw new IOException(e.toString());
		    }
		else
		    break;
	    }
	    if (ioe != null)
		throw ioe;
	    // This is reached on timeout. It is also reached when a lookup returned a null stream,
	    // because that leaves both ret and ioe null, so the caller waits the full time first.
	    if (ret == null)
		throw new IOException();
	    return ret;
	}

	synchronized
	void service() {
	    try {
		if (context==null ||
		    (context instanceof String &&
		((String)context).equalsIgnoreCase("jecf") ) ) {
		    if (Debug.resources)
			Debug.res("<= "+toString()+" fetching resource "+
				  name+" from classpath =>");
		    // Classpath names become absolute paths. For example, "img\logo.gif" on Windows
		    // becomes "/img/logo.gif".
		    name = name.replace(File.separatorChar,'/');
		    if (name.charAt(0)!='/')
			name = "/"+name;
		    ret = ((baseContextClass != null ? baseContextClass :
			    (baseContextClass = classForName("javax.commerce.beans.BaseContext")))).
			getResourceAsStream(name);
		    return;
		}
		if (context instanceof String) {
		    if (Debug.resources)
			Debug.res("<= "+toString()+" fetching resource "+
				  name+" from "+context+" =>");
		    if (((String)context).equalsIgnoreCase("url")) {
			URL url = new URL(name);
			ret = url.openStream();
			return;
		    }
		    throw new IOException("Unhandled context "+context);
		}
		name = name.replace(File.separatorChar,'/');
		if (name.charAt(0)!='/')
		    name = "/"+name;
		// For any other object, the name is resolved through that object's class.
		ret =  context.getClass().getResourceAsStream(name);
		return;
	    } catch (IOException e) {
		ioe = e;
	    } finally {
		// This runs after success and failure alike, so the waiting caller wakes either way.
		notifyAll();
	    }
	}
    }


    static
    Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

    static Class baseContextClass;

}

package javax.commerce.util;

/**
 * Debugging output for the whole wallet.  Each area has its own flag and its
 * own printer; a printer writes only while its flag is set.  All flags are
 * off by default.  println, printMessage and printStackTrace always print.
 */
public class Debug
{
	/** General debugging (adds the Garbage Collect menu item). */
	public static boolean debug = false;
	/** Resource fetching and bean instantiation. */
	public static boolean resources = false;
	/** Bean introspection. */
	public static boolean beans = false;
	/** Cassette loading, installing and security. */
	public static boolean cassettes = false;
	/** Instrument / protocol picking. */
	public static boolean ip_picker = false;
	/** UI validation. */
	public static boolean ui_validates = false;
	/** UI painting (draws debug rectangles). */
	public static boolean ui_paints = false;

	/**
	 * Only static members; no instances are made.
	 */
	private Debug() {
	}

	/**
	 * Print a line, whatever the flags say.
	 */
	public static void println(String s) {
		System.out.println(s);
	}

	/**
	 * Print the stack trace of a Throwable, whatever the flags say.
	 */
	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * Print the message of an Exception, whatever the flags say.
	 */
	public static void printMessage(Exception e) {
		// e.toString() gives the class name as well as the message.
		System.out.println(e.toString());
	}

	/** Print if resources is set. */
	public static void res(String s) {
		// Each printer tests its flag only when called, so the caller builds the message string
		// even while the flag is off.
		if (resources) println(s);
	}

	/** Print if beans is set. */
	public static void bns(String s) {
		if (beans) println(s);
	}

	/** Print if cassettes is set. */
	public static void cas(String s) {
		if (cassettes) println(s);
	}

	/** Print if ip_picker is set. */
	public static void ips(String s) {
		if (ip_picker) println(s);
	}

	/** Print if ui_validates is set. */
	public static void uiv(String s) {
		if (ui_validates) println(s);
	}

	/** Print if ui_paints is set. */
	public static void uip(String s) {
		if (ui_paints) println(s);
	}
}

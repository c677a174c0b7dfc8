/*
 * Stands in for the applet host, which no longer runs on Java 17: it does the host's part and no
 * more. Run: java -cp target/classes examples/AppletHost.java
 */
public class AppletHost {
	public static void main(String[] args) throws Exception {
		WeaselApplet applet = new WeaselApplet();
		applet.start();
		System.out.println("Press Enter to close the window.");
		// Blocks until a byte arrives on standard input, which Enter sends once the line is
		// submitted.
		System.in.read();
		applet.close();
		// The host quits too, which also ends a run still going in the closed window.
		System.exit(0);
	}
}

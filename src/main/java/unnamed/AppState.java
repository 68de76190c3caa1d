/*
 * Static settings and session state shared across classes: two store names, the 30-mail cap, one
 * shared ButtonBar and network flags; currentCommand stays -1 until sendRequest sets it.
 */
package unnamed;

public final class AppState {

	public static String imsiGateway;
	public static String netdataGateway;
	public static int maxMails;
	public static ButtonBar buttonBar;
	public static boolean networkDenied;
	public static int sequenceId;
	public static int currentCommand;
	public static String smsNumber;
	public static String smsPrefix;
	public static boolean connecting;
	public static String imsi;

	static {
		imsiGateway = "imsigw";
		netdataGateway = "netdatagw";
		maxMails = 30;
		buttonBar = new ButtonBar();
		networkDenied = false;
		currentCommand = -1;
		smsNumber = "";
		smsPrefix = "";
	}
}

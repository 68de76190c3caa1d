package unnamed;

public final class AppState {

	public static String imsiGateway;
	public static String netdataGateway;
	public static int timeoutSeconds;
	public static ButtonBar buttonBar;
	public static boolean online;
	public static int sequenceId;
	public static int currentCommand;
	public static String pendingText;
	public static String notice;
	public static boolean connecting;
	public static String imsi;

	static {
		imsiGateway = "imsigw";
		netdataGateway = "netdatagw";
		timeoutSeconds = 30;
		buttonBar = new ButtonBar();
		online = false;
		currentCommand = -1;
		pendingText = "";
		notice = "";
	}
}

package unnamed;

public final class MatchInfo {
	public int matchId;
	public String name ="";
	public String content="";
	public String address="";
	public String remark="";
	
	/**
	 * toString shows id, content and address; name and remark are left out.
	 */
	public final String toString() {
		
		return "matchId = " + matchId + ","
				+ "content = " + content + ","
				+ "address = " + address;
		
	}
}

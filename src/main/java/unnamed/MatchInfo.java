package unnamed;

public final class MatchInfo {
	public int matchId;
	public String name ="";
	public String region="";
	public String description="";
	public String remark="";
	
	/**
	 * toString shows id, region and description (as content and address); name and remark are left out.
	 */
	public final String toString() {
		
		return "matchId = " + matchId + ","
				+ "content = " + region + ","
				+ "address = " + description;
		
	}
}

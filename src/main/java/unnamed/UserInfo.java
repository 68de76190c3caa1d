/*
 * Holds a user's id, address and score, and toString prints all three.
 */
package unnamed;

public final class UserInfo {
	public int userId;
	public String address="";
	public int score;
	public final String toString() {
		
		return "userId = " + userId + ", "
				+ "address = " + address + ", "
				+ "score = " + score;
		
	}
}

package unnamed;

public final class UserInfo2 {

	public int rmsId;

	public int userId;

	public String province;

	public String city;

	public String phoneNum;

	public int score;

	public boolean phoneBound;

	public UserInfo2() {

		// Defaults: rmsId 2, userId and score -1, and empty strings.
		this.rmsId = 0x2;
		this.userId = -1;
		this.province = "";
		this.city = "";
		this.phoneNum = "";
		this.score = -1;
	}

	/**
	 * Field order and widths are the record layout: rmsId in 2 bytes, userId in 4, three strings,
	 * score in 4, then phoneBound. A reader must follow the same order.
	 */
	public final byte[] toBytes() {

		PacketWriter writer = new PacketWriter();
		writer.writeInt(this.rmsId, 2);
		writer.writeInt(this.userId, 4);
		writer.writeString(this.province);
		writer.writeString(this.city);
		writer.writeString(this.phoneNum);
		writer.writeInt(this.score, 4);
		writer.writeBoolean(this.phoneBound);

		return writer.toByteArray();
	}

	public final String toString() {

		StringBuffer sb = new StringBuffer();
		// phoneBound is not included in the text.
		sb.append("m_nRMSID = ").append(this.rmsId).append(
				", userId = ").append(this.userId).append(", province = ").append(
						this.province).append(",city = ").append(this.city).append(
								",phoneNum = ");
		sb.append(this.phoneNum).append(",score = ").append(this.score);

		return sb.toString();
	}
}

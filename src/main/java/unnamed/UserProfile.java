package unnamed;

public final class UserProfile {
    public String userId;
    public String userName;
    public boolean loggedIn;
    public String province;
    public String city;
    public String note;

    /**
     * Fields start as empty strings rather than null. loggedIn starts false.
     */
    public UserProfile() {
        this.userId = "";
        this.userName = "";
        this.province = "";
        this.city = "";
        this.note = "";
    }
}

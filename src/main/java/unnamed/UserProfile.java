package unnamed;

public final class UserProfile {
    public String raceName;
    public String description;
    public boolean joined;
    public String province;
    public String startTime;
    public String endTime;

    /**
     * Fields start as empty strings rather than null. joined starts false.
     */
    public UserProfile() {
        this.raceName = "";
        this.description = "";
        this.province = "";
        this.startTime = "";
        this.endTime = "";
    }
}

/*
 * Maps soft-key codes for a GardenWarScreen3 owner to restoring its previous screen or sending a
 * network request.
 */
package unnamed;

public final class MenuKeys {
    GardenWarScreen3 owner;
    Counter ticker;
    public String[] labels;
    int margin = 25;
    /**
     * With margin 25 this is {20, 0, 200, 70}: x, y, width and height, leaving 20 pixels on each
     * side of a 240-wide area.
     */
    int[] bounds = new int[]{this.margin - 5, 0, 240 - (this.margin << 1) + 10, 70};

    public MenuKeys(GardenWarScreen3 owner) {
        this.owner = owner;
    }

    /**
     * -7 and -11 restore the previous screen. -6 sends command 4 only while no race is
     * joined.
     */
    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -11: 
            case -7: {
                this.owner.restoreScreen();
                break;
            }
            case -6: {
                if (!this.owner.raceState.joined) {
                    this.owner.netController.sendRequest(4);
                }
                break;
            }
        }
    }
}

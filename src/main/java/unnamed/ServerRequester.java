/*
 * Turns a numeric command into a GET URL for the game server and hands it to the screen's
 * pageLoader. sendRequest records the command in AppState and handles the network-denied case. It
 * then shows a connecting dialog, picks an endpoint by type and appends player fields to the
 * shared query from buildUrl. Types 0 to 8 map to endpoints; any other type builds no URL and
 * sends nothing.
 */
package unnamed;

public final class ServerRequester {
    public GardenWarScreen3 game;

    public ServerRequester(GardenWarScreen3 game) {
        this.game = game;
    }

    public final void sendRequest(int type) {
        // Set before the denied check, so currentCommand reflects even a request that is never
        // sent.
        AppState.currentCommand = type;
        // While AppState.networkDenied is set, nothing is sent. Command 5 returns silently and every
        // other command shows a dialog.
        if (AppState.networkDenied) {
            if (AppState.currentCommand != 5) {
                this.game.dialog.show("您取消了联网或者没有选择联网方式，请重新进入程序，允许联网并正确选择联网方式后尝试！", 0, null);
                return;
            }
            return;
        }

        // Command 5 runs without the connecting dialog or flag; a type outside 0 to 8 still shows
        // the dialog and sets the flag, though no URL follows.
        if (AppState.currentCommand != 5) {
            AppState.connecting = true;
            this.game.dialog.show("正在连接...", 0, null);
        }

        String url = "";
        switch (type) {
            case 0:
                // Types 0 and 5 pass currentCommand, which equals type here, so every case sends
                // its own type as the protocol id.
                StringBuffer urlBuffer = buildUrl("http://game-server.example:5012/UpLoadScore.aspx", AppState.currentCommand);

                urlBuffer.append("&userid=").append(this.game.player.userId);
                urlBuffer.append("&province=").append(Draw.encode(this.game.player.province));
                urlBuffer.append("&city=").append(Draw.encode(this.game.player.city));
                urlBuffer.append("&score=").append(this.game.player.score);
                url = urlBuffer.toString();
                break;
            case 1:
                urlBuffer = buildUrl("http://game-server.example:5012/DownLoadScore.aspx", 1);
                urlBuffer.append("&userid=").append(this.game.player.userId);
                url = urlBuffer.toString();
                break;
            case 2:
                urlBuffer = buildUrl("http://game-server.example:5012/JoinRace.aspx", 2);

                urlBuffer.append("&userid=").append(this.game.player.userId);
                // Needs raceList loaded and selectedRace within its bounds, or this indexing
                // throws.
                urlBuffer.append("&raceId=").append(this.game.raceList[this.game.selectedRace].matchId);
                urlBuffer.append("&operating=").append(1);
                urlBuffer.append("&score=").append(this.game.player.score);

                url = urlBuffer.toString();
                break;
            case 3:
                urlBuffer = buildUrl("http://game-server.example:5012/MyRace.aspx", 3);

                urlBuffer.append("&userid=").append(this.game.player.userId);
                url = urlBuffer.toString();
                break;
            case 4:
                urlBuffer = buildUrl("http://game-server.example:5012/Race.aspx", 4);
                urlBuffer.append("&userid=").append(this.game.player.userId);
                url = urlBuffer.toString();
                break;
            case 5:
                urlBuffer = buildUrl("http://game-server.example:5012/Message.aspx", AppState.currentCommand);

                urlBuffer.append("&userid=").append(this.game.player.userId);
                // The mail cursor stored by parseMessages goes out encoded as the time parameter.
                urlBuffer.append("&time=").append(Draw.encode(this.game.mailCursor));
                url = urlBuffer.toString();
                break;
            case 6:
                urlBuffer = buildUrl("http://game-server.example:5012/GetUserMsg.aspx", 6);
                urlBuffer.append("&userid=").append(this.game.player.userId);
                url = urlBuffer.toString();
                break;
            case 7:
                urlBuffer = buildUrl("http://game-server.example:5012/AlterUserMsg.aspx", 7);

                urlBuffer.append("&userid=").append(this.game.player.userId);
                urlBuffer.append("&province=").append(Draw.encode(this.game.player.province));
                urlBuffer.append("&city=").append(Draw.encode(this.game.player.city));
                url = urlBuffer.toString();
                break;
            case 8:
                urlBuffer = buildUrl("http://game-server.example:5012/Bind.aspx", 8);
                urlBuffer.append("&userid=").append(this.game.player.userId);
                url = urlBuffer.toString();
        }

        // An empty url means the type matched no case.
        if (url.length() != 0) {
            this.game.pageLoader.request(url, "");
            System.out.println(url);
        }
    }

    /**
     * Starts the query with '?', so the base url must carry no query of its own. Every request
     * shares imsi, a fixed user agent, app id 5012, channel 1, the current sequenceId and the
     * command as protocol id; a null imsi appends the text null.
     */
    public static StringBuffer buildUrl(String url, int cmd) {
        StringBuffer urlBuffer = new StringBuffer(url);

        urlBuffer.append("?imsi=").append(AppState.imsi);
        urlBuffer.append("&ua=").append("Nokia_N73");
        urlBuffer.append("&appid=").append(5012);
        urlBuffer.append("&channelid=").append("1");
        urlBuffer.append("&sequeceid=").append(AppState.sequenceId);
        urlBuffer.append("&protocalid=").append(cmd);

        return urlBuffer;
    }
}

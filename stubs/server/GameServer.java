/*
 * Stand-in for the game server that the online screens call (http://game-server.example:5012/*.aspx
 * and http://race.example:5012/JoinRace.aspx): no such server exists outside the game. It answers
 * the protocol the client implies (little-endian ints, strings as a 2-byte byte count plus
 * UTF-16LE, every answer headed by the echoed sequeceid and protocalid) from its own in-memory
 * state: users and their scores, ranks, profiles, the races they joined and their mails. The SMS
 * gateway stand-in hands it each text message (/Sms, not the client's): a bind SMS to its own
 * number, prefix + userId + "_5012", binds that user to the sender's number and queues the result mail.
 *
 * Start: java -cp target/classes server.GameServer [port]   (127.0.0.1, port 5012 by default;
 * the game reaches it with -Djdk.net.hosts.file=stubs/hosts). In-process: start(port) / stop().
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {
    /** Number and text prefix of the bind SMS (Bind.aspx); the SMS is prefix + userId + "_5012". */
    static final String SMS_NUMBER = "10690005012";
    static final String SMS_PREFIX = "BD";
    static final int TOP = 10;

    static final class User {
        int id;
        String imsi = "";
        String province = "";
        String city = "";
        String phone = "";
        boolean bound;
        int score;
        int raceId;
        final List<Mail> mails = new ArrayList<>();
    }

    static final class Mail {
        int seq;
        String title, content, link, note;
        int type, raceId;
    }

    static final class Race {
        int id;
        String name, description, region, remark, start, end;
        boolean needsPhone;

        Race(int id, String name, String description, String region, String remark, boolean needsPhone, long startMs, long endMs) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.region = region;
            this.remark = remark;
            this.needsPhone = needsPhone;
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            this.start = day.format(new Date(startMs));
            this.end = day.format(new Date(endMs));
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Race> races = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextMailSeq = 1;
    private HttpServer http;

    public GameServer() {
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        races.add(new Race(1, "春季积分赛", "比赛期间上传的最高积分计入排名。\n前三名将以邮件通知。", "", "全国玩家均可报名", false, now - day, now + 14 * day));
        races.add(new Race(2, "北京城区赛", "限北京地区玩家参加。\n报名前需绑定手机号。", "北京", "需绑定手机号", true, now, now + 7 * day));
        races.add(new Race(3, "广州周末赛", "限广州玩家参加，\n周末两天的积分计入排名。", "广州", "限广州玩家", false, now + day, now + 3 * day));
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5012;
        new GameServer().start(port);
        System.out.println("game server stand-in listening on 127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Out out = new Out();
        out.i32(num(q, "sequeceid"));
        out.i32(num(q, "protocalid"));
        boolean known = answer(exchange.getRequestURI().getPath(), q, out);
        System.out.println("game server: " + exchange.getRequestURI() + (known ? "" : " -> 404"));
        if (!known) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = out.bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private boolean answer(String path, Map<String, String> q, Out out) {
        User user = users.get(num(q, "userid"));
        switch (path) {
            case "/UpLoadScore.aspx": {
                if (user == null) {
                    user = register(num(q, "userid"), q.getOrDefault("imsi", ""), text(q, "province"), text(q, "city"));
                }
                user.province = text(q, "province");
                user.city = text(q, "city");
                user.score = Math.max(user.score, num(q, "score"));
                List<User> ranking = ranking();
                out.i32(user.id);
                out.i32(ranking.indexOf(user) + 1);
                out.i32(user.score);
                writeTop(out, ranking);
                return true;
            }
            case "/DownLoadScore.aspx": {
                List<User> ranking = ranking();
                out.i32(Math.min(TOP, ranking.size()));
                out.i32(ranking.size());
                out.i32(num(q, "userid"));
                writeTop(out, ranking);
                return true;
            }
            case "/JoinRace.aspx": {
                Race race = race(num(q, "raceId"));
                int result;
                if (user == null || race == null || num(q, "operating") != 1) {
                    result = 0;
                } else if (race(user.raceId) != null) {
                    result = 2;
                } else if (race.needsPhone && !user.bound) {
                    result = 3;
                } else if (!race.region.isEmpty() && !race.region.equals(user.province) && !race.region.equals(user.city)) {
                    result = 4;
                } else {
                    user.raceId = race.id;
                    mail(user, "报名成功：" + race.name, "您已报名参加" + race.name + "。\n举办时间：" + race.start + "\n结束时间：" + race.end
                            + "\n比赛结果将在赛事结束后以邮件通知。", "", 0, race.id);
                    result = 1;
                }
                out.i16(0);
                out.u8(result);
                return true;
            }
            case "/MyRace.aspx": {
                Race race = user == null ? null : race(user.raceId);
                if (race == null) {
                    out.i32(0);
                    return true;
                }
                out.i32(1);
                out.i32(race.id);
                out.str(race.name);
                out.str(race.description.replace('\n', '|'));
                out.str(race.remark);
                out.str("举办地点：" + (race.region.isEmpty() ? "全国" : race.region));
                out.str(race.start);
                out.str(race.end);
                return true;
            }
            case "/Race.aspx": {
                out.i32(races.size());
                for (Race race : races) {
                    out.i32(race.id);
                    out.str(race.name);
                    out.str(race.description);
                    out.str(race.region);
                    out.str(race.remark);
                }
                return true;
            }
            case "/Message.aspx": {
                String time = text(q, "time");
                int cursor = parse(time, -1);
                List<Mail> fresh = new ArrayList<>();
                if (user != null) {
                    for (Mail m : user.mails) {
                        if (m.seq > cursor) {
                            fresh.add(m);
                        }
                    }
                }
                out.i32(fresh.size());
                for (Mail m : fresh) {
                    out.i32(m.seq);
                    out.str(m.title);
                    out.str(m.content);
                    out.str(m.link);
                    out.str(m.note);
                    out.i32(m.type);
                    out.i32(m.raceId);
                }
                out.str(fresh.isEmpty() ? time : String.valueOf(fresh.get(fresh.size() - 1).seq));
                return true;
            }
            case "/GetUserMsg.aspx": {
                out.str(user == null ? "" : user.province);
                out.str(user == null ? "" : user.city);
                out.i16(user != null && user.bound ? 1 : 0);
                out.str(user == null ? "" : user.phone);
                return true;
            }
            case "/AlterUserMsg.aspx": {
                if (user != null) {
                    user.province = text(q, "province");
                    user.city = text(q, "city");
                }
                out.i16(user == null ? 0 : 1);
                return true;
            }
            case "/Bind.aspx": {
                out.str(SMS_NUMBER);
                out.str(SMS_PREFIX);
                return true;
            }
            case "/Sms": {
                String sms = text(q, "text");
                User sender = text(q, "to").equals(SMS_NUMBER) && sms.startsWith(SMS_PREFIX) && sms.endsWith("_5012")
                        ? users.get(parse(sms.substring(SMS_PREFIX.length(), sms.length() - 5), -1)) : null;
                if (sender != null) {
                    sender.bound = true;
                    sender.phone = text(q, "from");
                    mail(sender, "手机号绑定成功", "您的ID" + sender.id + "已绑定手机号" + sender.phone + "。\n现在可以报名需要绑定手机号的赛事了。", "", 0, 0);
                }
                out.i16(sender == null ? 0 : 1);
                return true;
            }
            default:
                return false;
        }
    }

    /** A new user (a fresh id for -1, or the id the client already holds), with a welcome mail and invitations. */
    private User register(int id, String imsi, String province, String city) {
        User user = new User();
        user.id = id == -1 ? nextUserId++ : id;
        nextUserId = Math.max(nextUserId, user.id + 1);
        user.imsi = imsi;
        user.province = province;
        user.city = city;
        users.put(user.id, user);
        mail(user, "欢迎加入网络排行", "您的ID为" + user.id + "。\n上传积分即可进入网络排行，报名赛事后比赛结果将以邮件通知。", "http://game-server.example:5012/", 0, 0);
        for (Race race : races) {
            if (race.region.isEmpty() || race.region.equals(province) || race.region.equals(city)) {
                mail(user, "赛事邀请：" + race.name, race.description + "\n举办时间：" + race.start, "", 2, race.id);
            }
        }
        return user;
    }

    private void mail(User user, String title, String content, String link, int type, int raceId) {
        Mail m = new Mail();
        m.seq = nextMailSeq++;
        m.title = title;
        m.content = content;
        m.link = link;
        m.note = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        m.type = type;
        m.raceId = raceId;
        user.mails.add(m);
    }

    private List<User> ranking() {
        List<User> ranking = new ArrayList<>(users.values());
        ranking.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Integer.compare(a.id, b.id));
        return ranking;
    }

    private static void writeTop(Out out, List<User> ranking) {
        int n = Math.min(TOP, ranking.size());
        out.i32(n);
        for (int i = 0; i < n; i++) {
            User u = ranking.get(i);
            out.i32(u.id);
            out.str(u.province + u.city);
            out.i32(u.score);
        }
    }

    private Race race(int id) {
        for (Race race : races) {
            if (race.id == id) {
                return race;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String text(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static int num(Map<String, String> q, String key) {
        return parse(q.get(key), -1);
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Little-endian writer, the mirror of the client's ByteReader. */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        void i32(int v) {
            for (int i = 0; i < 4; i++) {
                bytes.write(v >> (i << 3));
            }
        }

        void i16(int v) {
            bytes.write(v);
            bytes.write(v >> 8);
        }

        void u8(int v) {
            bytes.write(v);
        }

        void str(String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_16LE);
            i16(d.length);
            bytes.write(d, 0, d.length);
        }
    }
}

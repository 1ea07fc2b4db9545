/*
 * Stand-in for the game's server behind 游戏快车, which can't be had: a plain HTTP server on
 * localhost (the JDK's com.sun.net.httpserver), its port from its argument. It answers pages in
 * the format that IxdaTo.InputScreen reads (see the README), each built from the requests it
 * gets: the home page with its account form, the sign-in answer, and the ranking of the scores
 * uploaded to it since it started.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    private static class Score {
        final String nickname;
        final int points;

        Score(String nickname, int points) {
            this.nickname = nickname;
            this.points = points;
        }
    }

    private final List<Score> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", new GameServer()::handle);
        server.start();
        System.out.println("GameServer stand-in on http://localhost:" + args[0] + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The body is one field a line, key="value", as TextItem.toAttributeString writes it.
        Map<String, String> fields = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            int eq = line.indexOf("=\"");
            if (eq > 0 && line.endsWith("\"")) fields.put(line.substring(0, eq), line.substring(eq + 2, line.length() - 1));
        }
        String path = exchange.getRequestURI().getPath();
        StringBuilder page = new StringBuilder();
        if (path.equals("/")) {
            home(fields, page);
        } else if (path.equals("/score")) {
            ranking(exchange.getRequestURI().getQuery(), fields, page);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = page.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void item(StringBuilder page, int kind, String key, String value, String label, String text) {
        page.append('\n').append(kind).append('\t').append(key).append('\t').append(value)
                .append('\t').append(label).append('\t').append(text.replace('\t', ' ').replace('\n', ' '));
    }

    private static String nickname(Map<String, String> fields) {
        String name = fields.getOrDefault("nickname", "");
        return name.isEmpty() ? "玩家" : name;
    }

    /**
     * The home page; its form posts back here with the hidden field action="login".
     */
    private void home(Map<String, String> fields, StringBuilder page) {
        page.append("游戏快车");
        if ("login".equals(fields.get("action"))) {
            String account = fields.getOrDefault("account", "");
            item(page, 0, "", "", "", account.isEmpty() ? "请输入账号" : "账号 " + account + " 已登录");
            item(page, 1, "", "score", "", "网络排行榜");
            item(page, 4, "", "", "6", "3秒后返回首页");
            return;
        }
        item(page, 0, "", "/st.png", "", "");
        item(page, 0, "", "", "", "欢迎你，" + nickname(fields));
        item(page, 1, "", "score", "", "网络排行榜");
        item(page, 0, "", "", "", "账号:");
        item(page, 2, "account", "", "账号", "");
        item(page, 0, "", "", "", "密码:");
        item(page, 2, "password", "", "密码", "");
        item(page, 5, "action", "", "", "login");
        item(page, 3, "", "", "", "登录");
    }

    /**
     * Records the sender's nickname with SC when the query gives it, then answers the top ten.
     */
    private void ranking(String query, Map<String, String> fields, StringBuilder page) {
        if (query != null && query.startsWith("SC=")) {
            scores.add(new Score(nickname(fields), Integer.parseInt(query.substring(3))));
            scores.sort((a, b) -> b.points - a.points);
        }
        page.append("网络排行榜");
        for (int i = 0; i < scores.size() && i < 10; i++) {
            item(page, 0, "", "", "", (i + 1) + ". " + scores.get(i).nickname + " " + scores.get(i).points);
        }
        if (scores.isEmpty()) item(page, 0, "", "", "", "还没有成绩");
        item(page, 1, "", "", "", "返回首页");
    }
}

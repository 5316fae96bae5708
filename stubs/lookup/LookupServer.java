// Stand-in for the number lookup web service, which can't be reached here: a loopback HTTP server that answers
// GET /index/index/s/<number>.html with the block QueryTask parses, made from what stubs/numbers.tsv holds for it.
package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LookupServer {
    private static final Pattern PAGE = Pattern.compile("/index/index/s/([^/]+)\\.html");

    public static HttpServer start(Path data) throws IOException {
        final List<String> rows = Files.readAllLines(data, UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher path = PAGE.matcher(exchange.getRequestURI().getPath());
                boolean found = path.matches();
                byte[] body = found ? page(rows, path.group(1)).getBytes(UTF_8) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String page(List<String> rows, String number) {
        StringBuilder html = new StringBuilder("<html><body>\n<div class=\"left\">\n<p>来电号码：" + number + "</p>\n");
        String marks = "";
        for (String row : rows) {
            String[] cells = row.split("\t");
            if (cells[0].equals(number)) {
                html.append("<p>归属地：").append(cells[1]).append("</p>\n");
                for (int i = 2; i < cells.length; i++) {
                    marks += "<p>标记：" + cells[i] + "</p>\n";
                }
            }
        }
        return html.append(marks.isEmpty() ? "<p>标记：不认识此号码</p>\n" : marks).append("</div>\n<div class=\"clear\"></div>\n</body></html>\n").toString();
    }
}

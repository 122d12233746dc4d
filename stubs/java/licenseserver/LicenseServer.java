// Stand-in for the licence server: it reads verify and report requests and always refuses them.
package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Answers HTTP 200 with a 4-byte status, a 4-byte length and a message: STATUS_BAD_REQUEST when
 * a field is missing or empty, else STATUS_REFUSED. It never sends a licence.
 */
public class LicenseServer {
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int STATUS_REFUSED = 403;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/license/verify", new Refuser("license_key", "package_name", "screen"));
        server.createContext("/license/report", new Refuser("token", "incr_amount"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("licence server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static class Refuser implements HttpHandler {
        private final String[] fields;

        Refuser(String... fields) {
            this.fields = fields;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = STATUS_REFUSED;
            String message = "refused";
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (String field : fields) {
                    if (request.optString(field).isEmpty()) {
                        status = STATUS_BAD_REQUEST;
                        message = "missing " + field;
                    }
                }
            }
            catch (Exception e) {
                status = STATUS_BAD_REQUEST;
                message = "bad request";
            }
            byte[] body = message.getBytes(StandardCharsets.UTF_8);
            byte[] reply = ByteBuffer.allocate(8 + body.length).putInt(status).putInt(body.length).put(body).array();
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream os = exchange.getResponseBody();
            os.write(reply);
            os.close();
        }
    }
}

package standin.config;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's config server (read by ConnectionUtils.updateConfig): serves one JSON
 * file in the form of ConfigBean, read again on every request, at PATH on loopback.
 * Run: java standin.config.ConfigServer [port [jsonFile]]
 *   (defaults 28080 and stubs/standin/config/app-config.json), then start the app with the JVM
 *   property config_url=http://127.0.0.1:PORT/public/app-config.txt
 */
public class ConfigServer {

    public static final String PATH = "/public/app-config.txt";

    private final HttpServer server;

    public ConfigServer(int port, final File json) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = Files.readAllBytes(json.toPath());
            System.out.println("config server: " + exchange.getRequestURI() + " -> " + json);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public ConfigServer start() {
        server.start();
        return this;
    }

    /** The address to give the app as config_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 28080;
        File json = new File(args.length > 1 ? args[1] : "stubs/standin/config/app-config.json");
        System.out.println("config server: " + new ConfigServer(port, json).start().url() + " serving " + json);
    }
}

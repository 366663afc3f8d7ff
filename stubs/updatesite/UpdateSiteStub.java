/*
 * Stand-in for the update site that system.CheckUpdateDialog asks
 * (http://update-site.example/checkupdate.php). It answers every request with the version it was
 * started with. Map the host name to this machine (a line "127.0.0.1 update-site.example" in
 * /etc/hosts) and start it as: java -cp target/classes updatesite.UpdateSiteStub 1.2.3 [port, 80]
 */
package updatesite;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateSiteStub {

    public static void main(String[] args) throws Exception {
        byte[] version = args[0].getBytes(StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/checkupdate.php", ex -> {
            ex.sendResponseHeaders(200, version.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(version);
            }
        });
        server.start();
    }
}

// Stand-in for the servers the code names (*.example: category data, audio files, app wall, privacy
// policy), which can't be had here. Serves the files of one folder over HTTP on 127.0.0.1; a request
// for /<host>/<path> answers with <folder>/<host>/<path>. Set the app's server base
// (app.common.ServerAddress, system property "ringtone.server.base") to getBase() to send the code there.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public final class FileServer {
    private final HttpServer server;

    public FileServer(File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String rootPath = root.getCanonicalPath();
        server.createContext("/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8");
            File file = new File(root, path).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(rootPath + File.separator);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found && !"HEAD".equals(exchange.getRequestMethod())) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

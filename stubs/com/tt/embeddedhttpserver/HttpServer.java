/*
 * Replacement for the embedded HTTP server library com.tt.embeddedhttpserver, which no registry
 * serves: written here from what the app calls. It serves files and handlers under aliases, files
 * under a page root, and stores files posted as multipart/form-data to a handler's alias into the
 * page root.
 */
package com.tt.embeddedhttpserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpServer {

    private String pageRoot;
    private int portNumber;
    private int maxParallelConnections;
    private boolean allowDirectoryIndexes;
    private boolean allowOnlyAliases;

    // alias to a file path (String) or to a CustomRequestHandler
    private Map<String, Object> aliases = new ConcurrentHashMap<String, Object>();

    private ServerSocket serverSocket;
    private ExecutorService connections;

    public static class Builder {

        private HttpServer server = new HttpServer();

        public Builder setPageRoot(String pageRoot) {
            server.pageRoot = pageRoot;
            return this;
        }

        public Builder setPortNumber(int portNumber) {
            server.portNumber = portNumber;
            return this;
        }

        public Builder setMaxParallelConnections(int maxParallelConnections) {
            server.maxParallelConnections = maxParallelConnections;
            return this;
        }

        public Builder setAllowDirectoryIndexes(boolean allowDirectoryIndexes) {
            server.allowDirectoryIndexes = allowDirectoryIndexes;
            return this;
        }

        /** With only aliases, nothing under the page root is served. */
        public Builder setAllowOnlyAliases(boolean allowOnlyAliases) {
            server.allowOnlyAliases = allowOnlyAliases;
            return this;
        }

        public HttpServer build() {
            return server;
        }
    }

    public void addAlias(String alias, String filePath) {
        aliases.put(alias, filePath);
    }

    public void addAlias(String alias, CustomRequestHandler handler) {
        aliases.put(alias, handler);
    }

    /** Binds the port now and accepts connections in the background. */
    public void startServer() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(portNumber));
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return;
        }
        connections = Executors.newFixedThreadPool(Math.max(1, maxParallelConnections));
        final ServerSocket socket = serverSocket;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket connection = socket.accept();
                        connections.execute(new Runnable() {
                            public void run() {
                                serve(connection);
                            }
                        });
                    }
                } catch (Exception e) {
                    // the socket was closed by stopServer
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stopServer() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
        if (connections != null) {
            connections.shutdownNow();
        }
    }

    private void serve(Socket connection) {
        try {
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new BufferedOutputStream(connection.getOutputStream());
            HttpHead head = HttpHead.read(input);
            if (head != null) {
                String path = URLDecoder.decode(head.getPath().replaceFirst("\\?.*", "").replaceFirst("^/+", ""), "UTF-8");
                Object target = aliases.get(path);
                if (target instanceof CustomRequestHandler) {
                    if ("POST".equals(head.getMethod())) {
                        if ("100-continue".equalsIgnoreCase(head.getHeader("Expect"))) {
                            output.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
                            output.flush();
                        }
                        storeUploads(head, input);
                    }
                    ((CustomRequestHandler) target).handleRequest(head, output);
                } else if (target != null) {
                    sendFile(new File((String) target), output);
                } else if (allowOnlyAliases) {
                    sendStatus(404, "Not Found", output);
                } else {
                    sendFromRoot(path, output);
                }
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    // a file, or with indexes allowed a folder's listing, if the path stays inside the page root
    private void sendFromRoot(String path, OutputStream output) throws IOException {
        File root = new File(pageRoot).getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        boolean inside = file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator);
        if (inside && file.isFile()) {
            sendFile(file, output);
        } else if (inside && file.isDirectory() && allowDirectoryIndexes) {
            StringBuilder page = new StringBuilder("<html><body>");
            String base = path.length() == 0 ? "/" : "/" + path + "/";
            for (String name : file.list()) {
                page.append("<a href=\"").append(base).append(name).append("\">").append(name).append("</a><br>");
            }
            byte[] body = page.append("</body></html>").toString().getBytes("UTF-8");
            sendHead(200, "OK", "text/html", body.length, output);
            output.write(body);
        } else {
            sendStatus(404, "Not Found", output);
        }
    }

    private void sendFile(File file, OutputStream output) throws IOException {
        if (!file.isFile()) {
            sendStatus(404, "Not Found", output);
            return;
        }
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        sendHead(200, "OK", type != null ? type : "application/octet-stream", file.length(), output);
        InputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[32 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            input.close();
        }
    }

    private void sendStatus(int status, String reason, OutputStream output) throws IOException {
        byte[] body = (status + " " + reason + "\n").getBytes("UTF-8");
        sendHead(status, reason, "text/plain", body.length, output);
        output.write(body);
    }

    private void sendHead(int status, String reason, String type, long length, OutputStream output) throws IOException {
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Date: " + HttpHead.getDateHeader(new Date()) + "\r\n"
                + "Server: " + HttpHead.getServerHeader() + "\r\n"
                + "Connection: close\r\n\r\n";
        output.write(head.getBytes("UTF-8"));
    }

    // writes each file part of a multipart/form-data body into the page root, under its name alone
    private void storeUploads(HttpHead head, InputStream input) throws IOException {
        String type = head.getHeader("Content-Type");
        String length = head.getHeader("Content-Length");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=") || length == null) {
            return;
        }
        byte[] body = new byte[Integer.parseInt(length.trim()) + 2];
        // a CR LF in front lets the first delimiter be found like the others
        body[0] = '\r';
        body[1] = '\n';
        new DataInputStream(input).readFully(body, 2, body.length - 2);

        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim()).getBytes("UTF-8");
        int part = indexOf(body, delimiter, 0);
        while (part != -1) {
            int start = part + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int data = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
            if (next == -1 || data == -1 || data > next) {
                break;
            }
            String headers = new String(body, start, data - start, "UTF-8");
            int filename = headers.indexOf("filename=\"");
            if (filename != -1) {
                String name = headers.substring(filename + 10, headers.indexOf('"', filename + 10));
                // browsers may send a path: only its last part names the file
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                if (name.length() > 0 && !name.equals(".") && !name.equals("..")) {
                    OutputStream file = new FileOutputStream(new File(pageRoot, name));
                    try {
                        file.write(body, data + 4, next - data - 4);
                    } finally {
                        file.close();
                    }
                }
            }
            part = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Serves one accepted client socket per thread: run reads the first line and sends it either to
 * handleConnect, which parses host and port, answers with a status line and then relays raw bytes,
 * or to handleHttpRequest, which connects to the URL's host on port 80 and forwards a rewritten
 * first line. Both handlers relay both ways at once, with a spawned thread pumping
 * remote-to-client while the calling thread pumps client-to-remote, then join before closing. The
 * crPending flag links readLine with the handlers so a '\n' left after a '\r' is not forwarded.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestHandler extends Thread {
    public final Socket client;
    /**
     * Set by readLine when it stops on '\r'; the next byte may be the matching '\n', which
     * readLine or the handlers then drop.
     */
    public boolean crPending = false;

    /**
     * Group 1 is used as the remote host, group 2 is parsed as the port, and group 3 is echoed
     * into the status line sent back.
     */
    public static final Pattern HTTP_REQUEST_PATTERN = Pattern.compile(StringDecoder.decode("",
            ""), Pattern.CASE_INSENSITIVE);

    public RequestHandler(Socket client) {
        this.client = client;
    }

    /**
     * Copies a's input to b's output in 4096-byte chunks until end of stream, then half-closes b's
     * output and a's input so the opposite pump sees end of stream and can finish; IOExceptions
     * are printed, not rethrown.
     */
    public static void pump(Socket a, Socket b) {
        try {
            InputStream ina = a.getInputStream();

            try {
                OutputStream outa = b.getOutputStream();

                try {
                    byte[] buffer = new byte[4096];
                    for (int read; (read = ina.read(buffer)) >= 0; ) {
                        outa.write(buffer, 0, read);
                        // Flushes only when no more bytes are ready, so a burst of reads goes out
                        // in fewer writes.
                        if (ina.available() < 1) {
                            outa.flush();
                        }
                    }
                } finally {
                    if (!b.isOutputShutdown()) {
                        b.shutdownOutput();
                    }
                }
            } finally {
                if (!a.isInputShutdown()) {
                    a.shutdownInput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Headers after the first line are not consumed here; they reach the remote through pump after
     * the rewritten first line.
     */
    public final void handleHttpRequest(String firstLine) {
        try {
            InputStream clientIn = client.getInputStream();
            OutputStream clientOut = client.getOutputStream();
            System.out.println(firstLine);

            String url;

            try {
                // Takes the second space-separated token, e.g. "GET x HTTP/1.1" gives "x"; a line
                // without a space ends the request.
                url = firstLine.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                client.close();
                return;
            }

            System.out.println(url);

            if (!url.matches(StringDecoder.decode("", ""))) {
                clientIn.close();
                clientOut.close();
                client.close();
                return;
            }

            OutputStreamWriter out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.ISO_8859_1);

            String host;

            if (url.matches(StringDecoder.decode("", ""))) {
                host = url.split(StringDecoder.decode("", ""))[2];
            } else {
                host = url.split(StringDecoder.decode("", ""))[0];
            }

            Socket remote;

            try {
                // The port is fixed at 80 regardless of the URL.
                remote = new Socket(host, 80);
                System.out.println(remote);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();

                // On connect failure an error response naming the host is written to the client
                // and nothing is relayed.
                out.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                out.write(StringDecoder.decode("", ""));
                out.write("\r\n");
                out.flush();

                return;
            }

            try {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        RequestHandler.pump(remote, client);
                    }
                };
                t.start();

                System.out.println(url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                // The rewritten first line is sent before any other client bytes, so it leads the
                // forwarded request.
                remote.getOutputStream().write((
                        StringDecoder.decode("", "") +
                                url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")) +
                        StringDecoder.decode("", "")).getBytes());

                try {
                    if (crPending) {
                        // One byte is read first: end of stream half-closes both sides, a '\n' is
                        // dropped as the tail of a CRLF, and any other byte is forwarded before
                        // pumping the rest.
                        int b = client.getInputStream().read();
                        if (b == -1) {
                            if (!remote.isOutputShutdown()) {
                                remote.shutdownOutput();
                            }

                            if (!client.isInputShutdown()) {
                                client.shutdownInput();
                            }
                        } else {
                            if (b != '\n') {
                                remote.getOutputStream().write(b);
                            }
                            pump(client, remote);
                        }
                    } else {
                        pump(client, remote);
                    }
                } finally {
                    try {
                        // Joining makes the remote-to-client pump finish before the remote socket
                        // is closed below and the client is closed in run.
                        t.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                remote.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleConnect(String firstLine) throws IOException {
        Matcher m = HTTP_REQUEST_PATTERN.matcher(firstLine);

        // A non-matching line returns silently, and run then closes the client.
        if (!m.matches())
            return;

        // Discards header lines up to the blank line; readLine also returns an empty string at end
        // of stream, so the loop ends there too.
        for (; ; ) {
            String line = readLine(client);
            if ("".equals(line))
                break;
        }

        OutputStreamWriter out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.ISO_8859_1);
        Socket remote;

        try {
            // A non-numeric port raises NumberFormatException, handled like a failed connection.
            remote = new Socket(m.group(1), Integer.parseInt(m.group(2)));
            System.out.println(remote);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            out.write(StringDecoder.decode("", "") + m.group(3) + StringDecoder.decode("", ""));
            out.write(StringDecoder.decode("", ""));
            out.write("\r\n");
            out.flush();
            return;
        }

        try {
            // Success is reported before relaying starts, so the client sends tunnel data only
            // after this line.
            out.write(StringDecoder.decode("", "") + m.group(3) + StringDecoder.decode("", ""));
            out.write("\r\n");
            out.flush();

            Thread t = new Thread() {
                @Override
                public void run() {
                    RequestHandler.pump(remote, client);
                }
            };

            t.start();

            try {
                if (crPending) {
                    int b = client.getInputStream().read();

                    if (b == -1) {
                        if (!remote.isOutputShutdown()) {
                            remote.shutdownOutput();
                        }

                        if (!client.isInputShutdown()) {
                            client.shutdownInput();
                        }
                    } else {
                        if (b != '\n') {
                            remote.getOutputStream().write(b);
                        }
                        pump(client, remote);
                    }
                } else {
                    pump(client, remote);
                }
            } finally {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            remote.close();
        }
    }

    /**
     * Reads one byte at a time and stops at '\n', at '\r' (setting crPending) or at end of stream.
     * For "A\r\nB\r\n", the first call returns "A" with crPending set, and the second skips the
     * '\n' and returns "B".
     */
    public final String readLine(Socket socket) throws IOException {
        // A rather inefficient way of reading a line from a stream,
        // but we do this only until the CONNECT request is parsed.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        for (; ; ) {
            int b = socket.getInputStream().read();

            if (b == -1)
                break;

            if (crPending) {
                crPending = false;
                if (b == '\n')
                    continue;
            } else {
                crPending = false;
            }

            if (b == '\n')
                break;

            if (b == '\r') {
                crPending = true;
                break;
            }

            buf.write(b);
        }

        // ISO-8859-1 maps each byte to one char, so no input byte is rejected or merged.
        return buf.toString(StandardCharsets.ISO_8859_1.name());
    }

    @Override
    public void run() {
        try {
            String firstLine = readLine(client);
            System.out.println(firstLine);
            // The first line decides the mode; readLine never returns null, so startsWith is
            // always callable here.
            if (firstLine.startsWith(StringDecoder.decode("", ""))) {
                handleConnect(firstLine);
            } else {
                handleHttpRequest(firstLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The client is closed here on every path, including early returns from both
                // handlers.
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Relays bytes between two sockets, with one thread for each direction. startPair starts an
 * upstream relay from client to remote and a downstream relay from remote to client, and both
 * share the same two sockets. The upstream thread copies each read unchanged. The downstream
 * thread checks the first line of each chunk it reads and may replace a status reply other than
 * 200 with a fixed response. When either thread stops, its interrupt closes both sockets, so the
 * partner's blocked read fails and that thread ends too.
 */
package unnamed;

import app.pridevex.vpncore.vsmkingv2ray.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketRelay extends Thread {
    public Socket clientSocket;
    public Socket remoteSocket;
    /**
     * Each relay always reads from clientSocket and writes to remoteSocket. The downstream relay
     * is built with the sockets swapped, and this flag marks which direction the thread serves.
     */
    public boolean upstream;
    public VpnSettings store;

    /**
     * The buffer sizes are decimal strings. run parses the one for its direction with
     * Integer.parseInt, so a value that is not numeric, or is negative, fails before any data
     * moves.
     */
    public String bufferSizeUp = StringDecoder.decode("", "");
    public String bufferSizeDown = StringDecoder.decode("", "");

    public SocketRelay() {
    }

    public static void startPair(Socket client, Socket remote, String bufferUp, String bufferDown, PrideVexService vpnService) {
        new SocketRelay(client, remote, true, bufferUp, bufferDown, vpnService).start();
        new SocketRelay(remote, client, false, bufferUp, bufferDown, vpnService).start();
    }

    public SocketRelay(Socket clientSocket, Socket remoteSocket, boolean upstream, String bufferSizeUp, String bufferSizeDown, PrideVexService vpnService) {
        this.clientSocket = clientSocket;
        this.remoteSocket = remoteSocket;
        this.upstream = upstream;
        this.bufferSizeUp = bufferSizeUp;
        this.bufferSizeDown = bufferSizeDown;
        store = VpnSettings.getInstance(vpnService);
    }

    public final void logMessage(String message) {
        AppLog.log(message);
    }

    @Override
    public void interrupt() {
        // The sockets are closed here, before Thread.interrupt, because that is what ends a read
        // blocked in the partner thread. Each field is set to null, so a second call skips its
        // close.
        try {
            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
            if (remoteSocket != null) {
                remoteSocket.close();
                remoteSocket = null;
            }
        } catch (IOException ignored) {
            // Ignored
        }
        super.interrupt();
    }

    /**
     * Copies data from one socket to the other. On the downstream side, a status reply other
     * than 200 is replaced by a fixed response.
     */
    @Override
    public final void run() {
        byte[] customBuffer;

        if (upstream) {
            customBuffer = new byte[Integer.parseInt(bufferSizeUp)];
        } else {
            customBuffer = new byte[Integer.parseInt(bufferSizeDown)];
        }

        try {
            int n;

            InputStream in = clientSocket.getInputStream();
            OutputStream out = remoteSocket.getOutputStream();

            // read returns -1 at end of stream, which ends the loop normally. Each pass handles
            // only the n bytes just read.
            while ((n = in.read(customBuffer)) != -1) {
                try {
                    String resultText = new String(customBuffer, 0, n);

                    if (upstream) {
                        out.write(customBuffer, 0, n);
                        out.flush();
                    } else {
                        // Only the first line of each chunk is checked. A status line that does
                        // not start a read, or that is split across two reads, is forwarded
                        // unchanged.
                        String[] linesArr = resultText.split("\r\n");

                        if (linesArr[0].startsWith(StringDecoder.decode("", ""))) {
                            String statusLine = linesArr[0];
                            // The characters at indices 9 to 11 are taken as the three-digit code.
                            // For example, a first line made of an eight-character token, a space,
                            // then 403 gives 403. A shorter line, or characters that are not
                            // digits, throw, and the catch below then closes both sockets.
                            int statusCode = lastStatusCode = Integer.parseInt(statusLine.substring(9, 12));
                            logMessage(statusLine);

                            if (statusCode == 200) {
                                out.write(customBuffer, 0, n);
                                out.flush();
                            } else {
                                logMessage(StringDecoder.decode("",
                                        ""));

                                // A reply other than 200 is not forwarded. One of two fixed
                                // responses is written instead, chosen by whether the first
                                // space-separated token of that line equals a fixed value.
                                String checkMethod = linesArr[0].split(" ")[0];
                                if (checkMethod.equals(StringDecoder.decode("", ""))) {
                                    String response = StringDecoder.decode("", "");
                                    out.write(response.getBytes());
                                    out.flush();

                                    logMessage(linesArr[0].split(" ")[0] + StringDecoder.decode("", ""));
                                } else {
                                    String response = StringDecoder.decode("",
                                            "");
                                    out.write(response.getBytes());
                                    out.flush();

                                    logMessage(linesArr[0].split(" ")[0] + StringDecoder.decode("", ""));
                                }
                            }
                        } else {
                            out.write(customBuffer, 0, n);
                            out.flush();
                        }
                    }
                } catch (Exception exc) {
                    // Close both sockets and stop relaying
                    try {
                        // After both closes succeed, return leaves run. If a close throws, break
                        // leaves the loop instead. Either way, finally calls interrupt.
                        if (clientSocket != null) {
                            clientSocket.close();
                        }
                        if (remoteSocket != null) {
                            remoteSocket.close();
                        }
                        return;
                    } catch (IOException ignored) {
                        break;
                    }
                } catch (Throwable throwable) {
                    // Errors that are not Exceptions also close both sockets. The loop then tries
                    // to read again, and the read on the closed socket fails into the outer catch.
                    try {
                        if (clientSocket != null) {
                            clientSocket.close();
                        }
                        if (remoteSocket != null) {
                            remoteSocket.close();
                        }
                    } catch (IOException ignored) {
                        // Ignored
                    }
                }
            }
        } catch (Exception exc) {
            // Ignored
        } finally {
            // the relay has ended: close both sockets, so the partner relay ends too
            interrupt();
        }
    }
    /**
     * This field is static, so every relay thread writes to the same value. It holds the code
     * parsed most recently, and stays 0 until one is parsed.
     */
    public static int lastStatusCode = 0;

}

package app.pridevex.vpncore.vsmkingv2ray.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.DnsClient;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;
import org.minidns.hla.ResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.record.A;
import org.minidns.record.Record;
import org.minidns.source.NetworkDataSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class dnsActivityTest {

    private DatagramSocket server;

    /** A local DNS server: every A question for first.test / second.test gets 10.0.0.1 / 10.0.0.2. */
    @Before
    public void pointMinidnsAtALocalServer() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread responder = new Thread(() -> {
            // 512 bytes is the classic size limit for a DNS message over UDP.
            byte[] buffer = new byte[512];
            // stopServer closes the socket, which makes receive throw; the exception is swallowed
            // and this check ends the loop.
            while (!server.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    server.receive(packet);
                    // Only the bytes received are parsed, so leftovers from a longer earlier
                    // packet cannot leak in.
                    DnsMessage query = new DnsMessage(java.util.Arrays.copyOf(buffer, packet.getLength()));
                    Question question = query.getQuestion();
                    String ip = question.name.ace.startsWith("first") ? "10.0.0.1" : "10.0.0.2";
                    // Builds a NO_ERROR reply to the query with one A record for the asked name
                    // and a TTL of 60.
                    byte[] answer = query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NO_ERROR)
                            .setRecursionAvailable(true)
                            .addAnswer(new Record<>(question.name, Record.TYPE.A, Record.CLASS.IN, 60, new A(ip), false))
                            .build().toArray();
                    // The reply goes back to the address and port the query came from.
                    server.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (Exception closed) { }
            }
        });
        // A daemon thread cannot keep the JVM alive if the socket is never closed.
        responder.setDaemon(true);
        responder.start();

        int port = server.getLocalPort();
        DnsClient.addDnsServerLookupMechanism(new AbstractDnsServerLookupMechanism("this machine", Integer.MIN_VALUE) {
            @Override public boolean isAvailable() { return true; }
            @Override public List<String> getDnsServerAddresses() { return Collections.singletonList("127.0.0.1"); }
        });
        ReliableDnsClient client = (ReliableDnsClient) ResolverApi.INSTANCE.getClient();
        // Recursive-only mode asks the configured server directly rather than walking down from
        // the root servers.
        client.setMode(ReliableDnsClient.Mode.recursiveOnly);
        client.setUseHardcodedDnsServers(false);
        client.setDataSource(new NetworkDataSource() {
            @Override
            public org.minidns.dnsqueryresult.StandardDnsQueryResult query(DnsMessage message, InetAddress address, int ignoredPort) throws java.io.IOException {
                // The port the client passes in is ignored, so every query reaches the responder's
                // random port.
                return super.query(message, address, port);
            }
        });
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Position 1 in the type spinner is the record type used for lookups; position 0 is the
     * prompt. The result is cleared first, so an empty text means no answer yet.
     */
    private static String lookUp(dnsActivity screen, String domain, int typePosition) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.dnsDomainInput)).setText(domain);
        ((Spinner) screen.findViewById(R.id.dnsTypeSpinner)).setSelection(typePosition);
        TextView result = screen.findViewById(R.id.dnsResult);
        result.setText("");
        screen.findViewById(R.id.dnsSubmitButton).performClick();
        // Polls up to 60 × 50 ms = 3 s, idling the main looper so UI updates posted from the
        // lookup get to run.
        for (int i = 0; i < 60 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }

    @Test
    public void lookupsShowTheRecordsOfTheLocalServer() throws Exception {
        dnsActivity screen = Robolectric.buildActivity(dnsActivity.class).setup().get();
        assertTrue(lookUp(screen, "first.test", 1).contains("10.0.0.1"));
        assertTrue(lookUp(screen, "second.test", 1).contains("10.0.0.2"));
    }

    @Test
    public void anEmptyDomainOrThePromptTypeLooksNothingUp() throws Exception {
        dnsActivity screen = Robolectric.buildActivity(dnsActivity.class).setup().get();
        // An empty domain leaves the result blank.
        assertEquals("", lookUp(screen, "", 1));
        assertEquals("", lookUp(screen, "first.test", 0));
        // Choosing the prompt type leaves the result blank and shows a toast that begins with the
        // dnsTitle string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.dnsTitle)));
    }
}

/*
 * Runs one DNS query off the main thread and hands back the answer text. doInBackground resolves
 * the domain and record type given as the first two arguments. onPostExecute then passes a
 * non-null result to the listener, but only if that listener is still reachable. Every failure
 * inside resolveDns comes back as a message string, while an exception thrown outside those
 * handlers becomes null and nothing is delivered.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.Data;
import org.minidns.record.Record;

@SuppressWarnings({ "deprecation", "java:S1155" })
public class DnsLookupTask extends AsyncTask<String, Void, String> {

    // A weak reference, so a pending lookup does not keep the listener alive. If the listener has
    // been collected, the result is dropped.
    public final WeakReference<ResultListener> viewRef;

    public DnsLookupTask(ResultListener listener) {
        this.viewRef = new WeakReference<>(listener);
    }

    @Override
    public String doInBackground(String... args) {
        try {
            // Fewer than two arguments throws ArrayIndexOutOfBoundsException here. That is
            // swallowed, and the null return means no result is delivered.
            return resolveDns(args);
        } catch (Exception ignored) { return null; }
    }

    @Override
    public void onPostExecute(String result) {
        deliverResult(result);
    }

    public void deliverResult(String result) {

        try {
            if (result != null) {
                ResultListener listener = viewRef.get();

                if (listener != null) {
                    listener.onResult(result);
                }
            }
        } catch (Exception ignored) { }
    }

    // The type name must match a Record.TYPE constant exactly. For example, "MX" resolves, while
    // "mx" makes valueOf throw IllegalArgumentException and returns the error text with the
    // exception message.
    public String resolveDns(String... args) {
        String domain = args[0];
        String rawType = args[1];
        Record.TYPE dnsType;
        ResolverResult<?> result;

        try {
            dnsType = Record.TYPE.valueOf(rawType);
            @SuppressWarnings("rawtypes")
            Class<? extends org.minidns.record.Data> dnsClass = dnsType.getDataClass();
            // Some record types have no data class. Those return a message naming the type instead
            // of querying.
            if (dnsClass == null) {
                return StringDecoder.decode("", "") + rawType + StringDecoder.decode("", "");
            }

            result = ResolverApi.INSTANCE.resolve(domain, dnsClass);

        } catch (IOException | IllegalArgumentException ex) {
            return StringDecoder.decode("", "") + rawType + StringDecoder.decode("", "") + ex.getMessage();
        }

        // An unsuccessful response returns the type name together with the response code, not the
        // answers.
        if (!result.wasSuccessful()) {
            return StringDecoder.decode("", "") + rawType + StringDecoder.decode("", "") + result.getResponseCode();
        }

        Set<? extends Data> answers = result.getAnswers();
        if (answers.isEmpty()) {
            return StringDecoder.decode("", "") + rawType;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each answer is the record's toString form, followed by a blank line. The set's iteration
        // order decides the output order.
        for (Data ans : answers) {

            String answer = ans.toString();
            stringBuilder.append(answer);
            stringBuilder.append("\n\n");

        }
        return stringBuilder.toString();
    }
}

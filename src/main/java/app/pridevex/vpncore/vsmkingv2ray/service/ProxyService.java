/*
 * Runs a foreground service that listens on a TCP port and hands each accepted connection to its
 * own RequestHandler thread. onStartCommand reads the port from the start intent (8080 if the
 * extra is absent) and posts an ongoing notification that opens wifiTethering. It then calls
 * startForeground and starts the listener from a separate thread. startListener and stopListener
 * are synchronized on the service and share listenerThread and the destroyed flag, so once
 * onDestroy sets destroyed, no new listener starts. isRunning is static, so it can be read without
 * a service instance.
 */
package app.pridevex.vpncore.vsmkingv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.vsmkingv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.StringDecoder;
import unnamed.RequestHandler;
import unnamed.R;

public class ProxyService extends Service {

    /**
     * Set true when a listener thread is launched, before the port is bound, and false in
     * onDestroy; a failed bind does not reset it.
     */
    static public boolean isRunning = false;
    public final String logTag = StringDecoder.decode("", "");

    /**
     * Written by onStartCommand before startListener runs; each new listener is built with the
     * value current at that moment.
     */
    public int port;

    public SocketListener listenerThread;
    public boolean destroyed;

    /**
     * A call after onDestroy does nothing; otherwise the previous listener is interrupted and its
     * socket closed before a new one is created for the current port.
     */
    public final synchronized void startListener(){
        if (destroyed) return;
        if (listenerThread != null) stopListener();
        listenerThread = new SocketListener(port);
        // As a daemon, the listener does not keep the process's JVM alive on its own.
        listenerThread.setDaemon(true);
        listenerThread.start();
        isRunning=true;
    }

    /**
     * Interrupting alone does not wake a thread blocked in accept(); closing its socket makes
     * accept() throw, which ends run(); the field is left pointing at the stopped thread.
     */
    public final synchronized void stopListener(){
        if (listenerThread == null) return;
        listenerThread.interrupt();
        listenerThread.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void onDestroy() {
        // Set under the same lock that startListener holds, so a start thread still pending from
        // onStartCommand sees the flag and returns without listening.
        synchronized (this) {
            destroyed = true;
        }
        // Stopping runs on its own thread, so onDestroy returns before the socket is closed.
        new Thread(this::stopListener).start();
        isRunning=false;
        super.onDestroy();
        StringDecoder.decode("", "");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        port = intent.getIntExtra(StringDecoder.decode("", ""),8080);

        Intent notificationIntent = new Intent(this, wifiTethering.class);
        // Android 12 and later require a mutability flag on PendingIntent, so FLAG_IMMUTABLE is
        // passed there and no flags before.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Channels exist only from Android O; the channel id is the package name, which is the
        // same id the builder below posts to.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(
                            getPackageName(),
                            StringDecoder.decode("", ""),
                            0);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Create notification builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());

        builder.setOngoing(true).setSmallIcon(R.drawable.notificationIcon).setContentTitle(StringDecoder.decode("", "")).setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pendingIntent)
        ;

        Notification notification = builder.build();
        // The service is promoted to the foreground before the listener is started.
        startForeground(1, notification);

        // startListener runs on a short-lived thread of its own; each later start command replaces
        // the running listener with one on the new port.
        new Thread(this::startListener).start();

        // a restart after the process was killed gets this intent again, with its port
        return START_REDELIVER_INTENT;
    }


    public class SocketListener  extends Thread {

        public final int port;
        /**
         * Volatile because close() is called from stopListener's thread while run() assigns the
         * socket on the listener thread.
         */
        public volatile ServerSocket socket;

        public SocketListener(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                // Fails with IOException if the port cannot be bound, leaving socket null.
                socket = new ServerSocket(port);
                // The interrupt flag is only checked between connections, so a thread blocked in
                // accept() leaves only when its socket is closed.
                while (!Thread.interrupted()) {
                    Socket request = socket.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    // Each connection gets its own thread, so the loop returns to accept() at
                    // once.
                    new RequestHandler(request).start();
                }
                // stopped before accepting: the port is freed here
                close();
            } catch (IOException e) {
                // Also reached when stopListener closes the socket during accept(); socket is then
                // non-null, so the service keeps running.
                e.printStackTrace();
                // the port could not be had: the service does not stay up without a listener
                if (socket == null) stopSelf();
            }
        }

        /** Frees the port: accept() ends with a SocketException. */
        public void close() {
            try {
                // Null when binding never succeeded; exceptions from closing are dropped.
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

}

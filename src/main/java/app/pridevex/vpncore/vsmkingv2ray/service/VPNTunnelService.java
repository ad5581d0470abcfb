/*
 * Runs an Android VpnService that builds a tun interface and hands it to a Tun2Socks helper,
 * optionally with a local Pdnsd DNS proxy. A start intent puts the service in the foreground and
 * calls startConnectThread, which tears down any earlier tunnel, reads the settings and runs
 * establishTunnel on a new thread. configureAndEstablish then fills networkSpace and a
 * VpnService.Builder with routes, DNS servers and per-app rules, stores the established descriptor
 * in tunDescriptor and calls startTunnelProcesses. A stop intent, or a failure caught by
 * establishTunnel, ends in teardownTunnel, which interrupts the helpers, closes the descriptor and
 * clears running. onCreate must run first, because it creates config, tunDescriptor, starting and
 * networkSpace, which every other path uses.
 */
package app.pridevex.vpncore.vsmkingv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.vsmkingv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.vsmkingv2ray.core.CIDRIP;
import app.pridevex.vpncore.vsmkingv2ray.core.NetworkSpace;
import app.pridevex.vpncore.vsmkingv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.vsmkingv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.vsmkingv2ray.core.vpnutils.VpnUtils;

import androidx.core.app.NotificationCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppLog;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

public class VPNTunnelService extends VpnService implements SettingKeys {
	/**
	 * Set true only after startTunnelProcesses succeeds and cleared at the end of teardownTunnel;
	 * fallbackStop and teardownTunnel check it to decide whether to log a stop message.
	 */
	public final AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Created in onCreate. configureAndEstablish sets it false once a descriptor is stored, and
	 * startTunnelProcesses flips it back to true with compareAndSet, so helpers start at most once
	 * per established descriptor.
	 */
	public AtomicBoolean starting;
	public static final String ACTION_START = StringDecoder.decode("", "");
	public static final String ACTION_STOP = StringDecoder.decode("", "");
	public static final String localProxyAddress = StringDecoder.decode("", "");
	public static final String notificationChannelId = StringDecoder.decode("", "");
	/**
	 * The same value goes to builder.setMtu and to Tun2Socks, so the interface and the packet
	 * forwarder agree on packet size.
	 */
	public int mtu = 1500;
	/**
	 * Holds the current ParcelFileDescriptor or null; teardownTunnel takes it with
	 * getAndSet(null), so only one caller ever closes a given descriptor.
	 */
	public AtomicReference tunDescriptor;
	public Tun2Socks tun2Socks;
	public Pdnsd dnsProxy;
	public NetworkSpace networkSpace;
	public VpnUtils.PrivateAddress privateAddress;
	public VpnSettings config;
	public NotificationManager notificationManager;
	public final IBinder binder = new ServiceBinder();

	public Thread tunnelThread;

	/**
	 * The message is dropped only when it contains all three values at once; a message containing
	 * two of them is still written.
	 */
	private void log(String message) {
		String r0Text = config.getPreferenceValue(SettingKeys.labelR0);
		String t0Text = config.getPreferenceValue(SettingKeys.labelT0);
		String p0Text = config.getPreferenceValue(SettingKeys.labelP0);
		// Messages containing all three preference values are not written to the log
		if (!message.contains(r0Text) || !message.contains(t0Text) || !message.contains(p0Text))
		{
			AppLog.log(message);
		}
	}
	
	/**
	 *
	 * @return String the notification text
	 */
	private String getNotificationText() {
		// The preferred hostname is compared with three constants in turn; the first match picks
		// the text, otherwise the last string is used.
		return (config.getPreferredHostname().equals(StringDecoder.decode("", "")))
			? StringDecoder.decode("", "")
			: (config.getPreferredHostname().equals(StringDecoder.decode("", ""))) ? StringDecoder.decode("", "") : (config.getPreferredHostname().equals(StringDecoder.decode("", "")))
			? StringDecoder.decode("", "")
			: StringDecoder.decode("", "");
	}

	/**
	 * Builds the foreground notification
	 */
	public final Notification buildNotification() {
		// Main intent for clicking the notification
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				0,
				new Intent(this, OpenVPNClient.class),
				PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId)
			.setContentTitle(StringDecoder.decode("", "")).setContentText(getNotificationText()).setSmallIcon(R.drawable.notificationIcon).setPriority(0).setOngoing(true).setShowWhen(false).setOnlyAlertOnce(true).setContentIntent(pendingIntent);
			// Runs before build so that, on Android O and later, the channel named by
			// notificationChannelId exists before startForeground shows the notification.
			createNotificationChannel();
		Notification ret = builder.build();
		return ret;
	}

	public final void createNotificationChannel(){
		// Notification channels exist only from Android O; older versions ignore the channel id
		// given to the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// notificationManager comes from onCreate; when it is null no channel is created.
			if(notificationManager != null){
				NotificationChannel channel = new NotificationChannel(notificationChannelId, StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_LOW);
				channel.setDescription(StringDecoder.decode("", ""));
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * Tears down the tunnel and, if enabled, asks PrideVexService to take over
	 */
	public final void fallbackStop() {
		// Logged only if the tunnel had fully come up; a failure during setup stops silently here.
		if (running.get()) {
			log(StringDecoder.decode("", ""));
		}
		// Teardown runs on a fresh thread, so when fallbackStop is called from tunnelThread
		// itself, the interrupt reaches it from another thread.
		teardownAsync();
		// When restart is enabled, PrideVexService is started with an action, and an extra
		// carrying the restartMessage resource.
		if (AppLog.isRestartEnabled()) {
			startService(new Intent(this, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), getResources().getString(R.string.restartMessage)));
		}
	}

	/**
	 * Creates a thread that tears down the tunnel
	 */
	public final void teardownAsync() {
		// Nothing waits for this thread, so the tunnel may still be up when the method returns.
		new Thread(this::teardownTunnel).start();
	}

	/**
	 * Cleanup Tun2Socks, pdnsd, the tunnel descriptor and the connect thread
	 */
	public final void teardownTunnel() {
		// Read before cleanup; when it matches, the stop message at the end is not logged.
		boolean r0TextPreference = config.getPreferredHostname().equals(StringDecoder.decode("", ""));
		// Each resource is released in its own try block, so a failure in one step does not skip
		// the later ones.
		try {
			if (tun2Socks != null) {
				tun2Socks.interrupt();
				tun2Socks = null;
			}
		} catch (Exception ignored) {
		}
		try {
			if (dnsProxy != null) {
				dnsProxy.interrupt();
				dnsProxy = null;
			}
		} catch (Exception ignored) {
		}
		try {
			ParcelFileDescriptor descriptor = (ParcelFileDescriptor)tunDescriptor.getAndSet(null);
			if (descriptor != null) {
				descriptor.close();
			}
		} catch (Exception ignored) {
		}
		try {
			// configureAndEstablish checks this interrupt right after establish() and closes a
			// descriptor that arrives after the stop.
			if (tunnelThread != null) {
				tunnelThread.interrupt();
				tunnelThread = null;
			}
		} catch (Exception ignored) {
		}
		if (running.get() && !r0TextPreference) {
			log(StringDecoder.decode("", ""));
		}
		// Cleared after the check above, so the stop message sees the state from before teardown.
		running.set(false);
	}

	/**
	 * Configures android.net.VpnService.Builder and establishes the tunnel; falls back to a stop on failure
	 *
	 * @param isAutoStart value of config.shouldAutoStart()
	 * @param dnsProxyServers DNS servers to be used by the tunnel
	 * @param vpnServerIps comma separated server addresses which are excluded from the tunnel
	 * @param enableAppList value of config.isFlagQEnabled()
	 * @param isAppRestricted value of config.isFlagREnabled(), listed apps are disallowed instead of allowed
	 * @param appWhiteList apps to be allowed or disallowed
	 * @param excludeRanges value of config.isRangeExclusionEnabled()
	 * @param excludeSelfApp whether this app is kept out of the tunnel
	 */
	public final void establishTunnel(boolean isAutoStart,
							 String[] dnsProxyServers,
							 String vpnServerIps,
							 boolean enableAppList,
							 boolean isAppRestricted,
							 Set<String> appWhiteList,
							 boolean excludeRanges,
							 boolean excludeSelfApp) {
		// Any exception, including those wrapped by configureAndEstablish, ends in fallbackStop
		// instead of reaching the thread.
		try {

			configureAndEstablish(isAutoStart, dnsProxyServers, vpnServerIps, enableAppList, isAppRestricted, appWhiteList, excludeRanges, excludeSelfApp);
		} catch (Exception e) {
			fallbackStop();
		}
	}

	public final void configureAndEstablish(boolean isAutoStart,
								   String[] dnsProxyServers,
								   String vpnServerIps,
								   boolean enableAppList,
								   boolean isAppRestricted,
								   Set<String> appWhiteList,
								   boolean excludeRanges,
								   boolean excludeSelfApp)
		throws Exception {
		String dnsQueryParam = StringDecoder.decode("", "") + config.getOwner();

		String socksAddr;
		boolean isDnsProxyRestarted;
		if (config.isFlagMEnabled()) {
			socksAddr = config.getProfileName();
		} else {
			socksAddr = null;
		}
		// The flag is true when exactly one of isAutoStart and "socksAddr is set" holds: autostart
		// with no profile gives true, and so does a profile without autostart; both or neither
		// give false.
		if ((isAutoStart && socksAddr == null) || (!isAutoStart && socksAddr != null)) {
			isDnsProxyRestarted = true;
		} else {
			isDnsProxyRestarted = false;
		}

		StringBuilder includedIPs = new StringBuilder(StringDecoder.decode("", ""));
		StringBuilder excludedIPs = new StringBuilder(StringDecoder.decode("", ""));

		// A new private address is chosen on each attempt; it supplies the interface address, an
		// excluded subnet and the router and listen address for the helpers.
		privateAddress = VpnUtils.selectPrivateAddress();
		// Cleared so networks from an earlier attempt do not carry over.
		networkSpace.clear();
		if (vpnServerIps != null) {
			// Each entry is trimmed and resolved. IPv4 servers are excluded as /32 so traffic to
			// the server does not enter the tunnel, IPv6 addresses are only logged, and
			// unresolvable entries are logged and skipped.
			String[] vpnSppAddrArray = vpnServerIps.split(StringDecoder.decode("", ""));

			for (String vpnServer : vpnSppAddrArray) {
				vpnServer = vpnServer.trim();
				try {
					InetAddress vpnServerIP = InetAddress.getByName(vpnServer);
					if (vpnServerIP instanceof Inet4Address) {
						networkSpace.addIP(new CIDRIP(vpnServer, 32), false);
					} else {
						log(StringDecoder.decode("", "") + vpnServer);
					}
				} catch (Exception e) {
					log(StringDecoder.decode("", "") + vpnServer + StringDecoder.decode("", ""));
				}
			}
		}

		// The default locale is swapped only while the builder is configured; the finally block
		// restores it even when an exception is thrown.
		Locale oldLocale = Locale.getDefault();
		String tunMethod = StringDecoder.decode("", "");
		try {
			Locale.setDefault(new Locale(tunMethod));
			VpnService.Builder builder = new VpnService.Builder();
			builder.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);

			// Build our own routing table: included and excluded networks
			networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true);
			networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false);
			networkSpace.addIP(
					new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength),
					false);

			if (excludeRanges)
			{
				networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false);
				networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
				networkSpace.addIP(
						new CIDRIP(StringDecoder.decode("", ""), 24), false);
			}

			// A server that addDnsServer rejects is logged and never added to networkSpace.
			// Accepted servers become /32 entries, included when isAutoStart is set and excluded
			// otherwise.
			for (String ip : dnsProxyServers) {
				try {
					builder.addDnsServer(ip);
					networkSpace.addIP(new CIDRIP(ip, 32), isAutoStart);
				} catch (IllegalArgumentException e) {
					log(String.format(StringDecoder.decode("", ""), ip, e.getLocalizedMessage()));
				}
			}
			String osVersion = Build.VERSION.RELEASE;
			builder.setMtu(mtu);
			// These lists only feed the log. Each entry is followed by a separator, and
			// deleteCharAt removes the last one.
			for (NetworkSpace.ipAddress included : networkSpace.getNetworks(true)) {
				includedIPs.append(String.format(StringDecoder.decode("", ""), included.getIPv4Address(), included.networkMask));
				includedIPs.append(StringDecoder.decode("", ""));
			}
			includedIPs.deleteCharAt(includedIPs.lastIndexOf(StringDecoder.decode("", "")));

			for (NetworkSpace.ipAddress excluded : networkSpace.getNetworks(false)) {
				excludedIPs.append(String.format(StringDecoder.decode("", ""), excluded.getIPv4Address(), excluded.networkMask));
				excludedIPs.append(StringDecoder.decode("", ""));
			}
			excludedIPs.deleteCharAt(excludedIPs.lastIndexOf(StringDecoder.decode("", "")));

			log(includedIPs.toString());

			if (vpnServerIps != null) {
				// Only an exact occurrence of the whole vpnServerIps string is replaced, so the
				// server address does not appear in the logged exclusion list.
				log(excludedIPs.toString().replace(vpnServerIps, StringDecoder.decode("", "")));
			} else {
				log(excludedIPs.toString());
			}

			// Networks inside this range are skipped instead of routed
			String my224network = StringDecoder.decode("", "");
			// An included network lying wholly inside this /3 range is logged and gets no route. A
			// route that addRoute rejects is logged, and the loop carries on with the next
			// network.
			CIDRIP my224CIDRIP = new CIDRIP(my224network, 3);
			NetworkSpace.ipAddress my224ipNet = new NetworkSpace.ipAddress(my224CIDRIP, true);

			for (NetworkSpace.ipAddress net : networkSpace.getPositiveIPList()) {
				try {
					if (my224ipNet.containsNet(net)) {
						log(StringDecoder.decode("", "") + net);
						continue;
					}
					builder.addRoute(net.getIPv4Address(), net.networkMask);
				} catch (IllegalArgumentException e) {
					log(StringDecoder.decode("", "") + net + " " + e.getLocalizedMessage());
				}
			}

			// The builder call takes this app's own package, so its own sockets bypass the tunnel.
			if (excludeSelfApp) {
				builder.addDisallowedApplication(getPackageName());
			}

			// VpnService.Builder accepts either allowed or disallowed apps, not both. An
			// UnsupportedOperationException from mixing them is not caught here and reaches
			// establishTunnel's catch. A package that is not installed is logged and skipped.
			if (enableAppList) {
				for (String appName : appWhiteList) {
					try {
						if (isAppRestricted) {
							builder.addDisallowedApplication(appName);
							log(String.format(StringDecoder.decode("", ""), appName));
						} else {
							builder.addAllowedApplication(appName);
							log(String.format(StringDecoder.decode("", ""), appName));
						}
					} catch (PackageManager.NameNotFoundException e) {
						log(StringDecoder.decode("", "") + appName + StringDecoder.decode("", ""));
					}
				}
			}
			String sessionName = String.format(StringDecoder.decode("", ""), getString(R.string.appName), config.getRoute());
			
			ParcelFileDescriptor tun = null;
			tun = builder.setSession(sessionName)
					.setConfigureIntent(VpnSettings.getLaunchPendingIntent(this))
					.establish();
			// If teardownTunnel interrupted this thread during setup, the new interface is closed
			// and nothing is stored or started.
			if (tun != null && Thread.currentThread().isInterrupted()) {
				// stopped while the tunnel was being configured: it is not kept
				tun.close();
				return;
			}
			// establish() returns null when the app is not prepared for VPN use; that case goes to
			// fallbackStop.
			if (tun != null) {
				tunDescriptor.set(tun);
				// Reset just before startTunnelProcesses, whose compareAndSet needs false to
				// proceed.
				starting.set(false);
			} else {
				fallbackStop();
				return;
			}
			// networkSpace is cleared and running set only when both helpers were started.
			if (startTunnelProcesses(dnsQueryParam, dnsProxyServers, isAutoStart, socksAddr, isDnsProxyRestarted)) {
				// Cleaning up memory
				networkSpace.clear();

				running.set(true);
				log(StringDecoder.decode("", ""));
			}
		} catch (IllegalArgumentException | SecurityException
				 | IllegalStateException e) {
			// Builder errors are wrapped in a checked Exception so establishTunnel handles them in
			// one place.
			throw new Exception(StringDecoder.decode("", ""), e);
		} finally {
			Locale.setDefault(oldLocale);
		}
	}

	/**
	 * Starts tun2socks and, if requested, pdnsd
	 *
	 * @param dnsQueryParam parameter passed to tun2socks
	 * @param dnsProxyServers DNS servers that pdnsd should use
	 * @param isAutoStart whether pdnsd is started
	 * @param socksAddr address passed to tun2socks, may be null
	 * @param isDnsProxyRestarted flag passed to tun2socks
	 */
	public final boolean startTunnelProcesses(String dnsQueryParam,
								 String[] dnsProxyServers,
								 boolean isAutoStart,
								 String socksAddr,
								 boolean isDnsProxyRestarted) {
		// A second start for the same descriptor finds starting already true and stops the tunnel
		// instead.
		if (!starting.compareAndSet(false, true)) {
			fallbackStop();
			return false;
		}
		ParcelFileDescriptor currentTun = (ParcelFileDescriptor)tunDescriptor.get();
		// The descriptor may have been taken by a concurrent teardown since it was stored.
		if (currentTun == null) {
			fallbackStop();
			return false;
		}

		String bypassProxyParam = null;
		if (isAutoStart) {
			// Pdnsd listens at the private address on this port, and bypassProxyParam passes the
			// same address and port to tun2socks. Without autostart the parameter stays null and
			// no Pdnsd is created.
			int dnsPort = VpnUtils.findAvailablePort(8091, 10);
			// Query parameters for pdnsd, handed to tun2socks
			bypassProxyParam = String.format(StringDecoder.decode("", ""), privateAddress.mIpAddress, dnsPort);

			dnsProxy = new Pdnsd(this, dnsProxyServers, 53 /* LOCAL_DNS_PORT */, privateAddress.mIpAddress, dnsPort);
			dnsProxy.start();
		}

		// socksAddr and bypassProxyParam may both be null; the router address is taken from the
		// same privateAddress as the interface.
		tun2Socks = new Tun2Socks(this,
					   currentTun,
					   mtu,
					   privateAddress.mRouter,
					   localProxyAddress,
					   dnsQueryParam,
					   socksAddr,
					   bypassProxyParam,
					   isDnsProxyRestarted);
		tun2Socks.start();
		return true;
	}

	/**
	 * Starts the thread that configures and establishes the tunnel
	 */
	public final void startConnectThread() {
		// a tunnel that is up, or still being configured, is torn down first
		teardownTunnel();
		// Settings are read on the calling thread and captured by the lambda; resolveServerAddress
		// runs inside tunnelThread because the lambda calls it, so its lookup stays off the
		// caller.
		boolean excludeRanges = config.isRangeExclusionEnabled();
		boolean excludeSelfApp = config.getPreferredHostname().equals(StringDecoder.decode("", ""));
		boolean enableAppList = config.isFlagQEnabled();
		boolean isAppRestricted = config.isFlagREnabled();
		boolean isAutoStart = config.shouldAutoStart();
		String[] dnsProxyServers = getDnsServers();
		Set<String> appWhiteList = config.getSelectedApps();

		tunnelThread = new Thread(() -> establishTunnel(isAutoStart, dnsProxyServers, resolveServerAddress(), enableAppList, isAppRestricted, appWhiteList, excludeRanges, excludeSelfApp));
		tunnelThread.start();
	}

	/**
	 * @return String[] of DNS server(s) from config, or the network's first DNS server
	 */
	public final String[] getDnsServers() {
		String[] dnsProxyServers = null;
		if (config.shouldAutoStart()) {
			dnsProxyServers = config.getDnsServers();
		} else {
			// Without autostart, only the first DNS server of the current network is used.
			dnsProxyServers = new String[] { VpnUtils.getNetworkDnsServer(this).get(0) };
		}
		return dnsProxyServers;
	}

	/**
	 *
	 * @return String IP address that is to be excluded from the VPN
	 */
	public final String resolveServerAddress() {
		// Null means no server address is excluded in configureAndEstablish. It is returned when
		// the second hostname case matches, or when the lookup throws UnknownHostException.
		String vpnServerIPs = null;
		try {
			if (config.getPreferredHostname().equals(StringDecoder.decode("", ""))) {
				vpnServerIPs = config.getPreferenceValue(SettingKeys.labelR0);
			} else if (config.getPreferredHostname().equals(StringDecoder.decode("", ""))){
				vpnServerIPs = null;
			} else {
				String requestAddr = config.getPreferenceValue(SettingKeys.labelR0);
				// Connection mode 3 takes the labelT0 value, but the next check switches back to
				// labelR0 when its hostname matches and the proxy host differs from the constant.
				if (config.getConnectionMode() == 3)
				{
					requestAddr = config.getPreferenceValue(SettingKeys.labelT0);
				}
				if (config.getPreferredHostname().equals(StringDecoder.decode("", "")) && !config.getProxyHost().equals(StringDecoder.decode("", ""))) {
					requestAddr = config.getPreferenceValue(SettingKeys.labelR0);
				}
				vpnServerIPs = InetAddress.getByName(requestAddr).getHostAddress();
			}
		} catch (UnknownHostException ignored) {
		}
		return vpnServerIPs;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only ACTION_START returns ServiceBinder; every other intent gets VpnService's default
		// binding.
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(ACTION_START)) {

				return binder;
			}
		}
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// permitAll turns off StrictMode checks on the main thread, so blocking I/O there is not
		// flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		config = VpnSettings.getInstance(this);
		tunDescriptor = new AtomicReference();
		starting = new AtomicBoolean(false);
		networkSpace = new NetworkSpace();
		notificationManager = getSystemService(NotificationManager.class);
	}

	@Override
	public void onDestroy() {
		// Teardown here is synchronous, unlike the stop action, so resources are released before
		// the service is gone.
		teardownTunnel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The Intent is null when the service is restarted by Android
		if (intent == null) {
			log(StringDecoder.decode("", ""));
		} else {
			String action = intent.getAction();
			if (action == null) {
				log(StringDecoder.decode("", ""));
			} else {
				if (action.equals(ACTION_START)) {
					// The service enters the foreground before the connect thread starts.
					startForegroundNotification();
					log(StringDecoder.decode("", ""));
					startConnectThread();
				} else if (action.equals(ACTION_STOP)) {
					// The notification is removed first, then teardown runs on its own thread.
					stopForegroundNotification();
					teardownAsync();
				} else {
					log(StringDecoder.decode("", "") + action);
				}
			}
		}
		// Let the service restart if killed by Android
		return START_STICKY;
	}

	/**
	 * Shows the foreground notification
	 */
	public final void startForegroundNotification() {
		// The same id 12121 is cancelled in stopForegroundNotification.
		startForeground(12121, buildNotification());
	}

	/**
	 * Leaves the foreground state and removes the notification
	 */
	public final void stopForegroundNotification() {
		// STOP_FOREGROUND_REMOVE exists from Android N; older versions use the boolean form with
		// the same effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			stopForeground(STOP_FOREGROUND_REMOVE);
		} else {
			stopForeground(true);
		}
		if (notificationManager != null) {
			notificationManager.cancel(12121);
		}
	}

	/**
	 * Declares no members; onBind returns an instance of it for ACTION_START.
	 */
	public class ServiceBinder extends Binder {
	}
}

package com.fenvolin.lib.monitor;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;

/**
 * The app's monitoring agent: events, request measurements and errors are written to the "monitor"
 * log. No sampling config is handed to it in this program, so hasConfig is false and sampled
 * reports (measurements, error samples, speed tests) stay off; plain events are always written.
 */
public final class AppMonitorAgaent {
	private static final Logger logger = LoggerFactory.getLogger("monitor");

	private AppMonitorAgaent() {
	}

	public static boolean hasConfig() {
		return false;
	}

	/**
	 * Percent of failures to report; 0 without a config.
	 */
	public static int getSampling(String url) {
		return hasConfig() ? 100 : 0;
	}

	public static boolean isImageRequest(String url) {
		if (url == null) {
			return false;
		}
		String path = url.toLowerCase(Locale.US);
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")
				|| path.endsWith(".webp");
	}

	public static void trackEvent(String name, Map<String, ?> events) {
		trackEvent(name, events, false);
	}

	public static void trackEvent(String name, Map<String, ?> events, boolean realtime) {
		logger.info("event[" + name + "]" + (realtime ? "[realtime]" : "") + events);
	}

	public static void trackErrorMonitorEvent(MonitorConstants.ErrorType type, Map<String, String> events, boolean gzip) {
		logger.error("error[" + type + "]" + events);
	}

	public static void reportNetworkMonitor(NetMonitorInfo info, boolean gzip) {
		logger.info("network[" + info + "]");
	}

	/**
	 * Measures the time to open a connection to the host.
	 */
	public static void testSpeed(SpeedHost speedHost) throws Exception {
		long start = System.currentTimeMillis();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(speedHost.host, speedHost.port), 10000);
		} finally {
			socket.close();
		}
		logger.info("speed[" + speedHost.host + ":" + speedHost.port + "]" + (System.currentTimeMillis() - start) + "ms");
	}
}

/*
 * Takes hosts from request URLs and runs a speed test once per host and port through
 * AppMonitorAgaent, on a single background thread. Probing needs a monitor config, and it starts
 * only after probeUrl has been called ten times. hostSet remembers which host and port pairs have
 * already been tested.
 */
package com.fenvolin.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.lib.monitor.SpeedHost;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CookieHelper {
	
	private static Logger logger = NetUtils.getLogger();
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	private static Set<SpeedHost> hostSet = Collections.synchronizedSet(new HashSet<SpeedHost>());
	
	private static int callCount = 0;
	
	public static void probeUrl(Context context, String url) {
		if (context == null) {
			return;
		}
		
		if (!AppMonitorAgaent.hasConfig()) {
			return;
		}
		
		// The counter only grows, so from the tenth call onward every call goes on to probe.
		callCount++;
		
		if (callCount < 10) {
			return;
		}
		
		try {
			URL parsedUrl = new URL(url);
			String host = parsedUrl.getHost();
			if (TextUtils.isEmpty(url)) {
				return;
			}
					
			int port = parsedUrl.getPort();
			// With no explicit port the scheme's default is used, for example 443 for https.
			if (port == -1) {
				port = parsedUrl.getDefaultPort();
			}
			
			if (port <= 0) {
				return;
				}
			
			SpeedHost speedHost = new SpeedHost();
			speedHost.host = host;
			speedHost.port = port;
			
			if (hostSet.contains(speedHost)) {
				return;
	}
			
			// The pair is recorded before the test runs, so a failed test is never repeated for
			// that host and port.
			hostSet.add(speedHost);
			
			runSpeedTest(speedHost);
		} catch (Exception e) {
			// ignore
		}
	}

	private static void runSpeedTest(final SpeedHost speedHost) {
		if (!AppMonitorAgaent.hasConfig()) {
			return;
		}
		
		if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
			return;
		}
		
		// The single-thread executor runs tests one after another, away from the caller's thread.
		executor.execute(new Runnable(){
			@Override
			public void run() {
				try {
					AppMonitorAgaent.testSpeed(speedHost);
					logger.verbose("Test speed for the host[" + speedHost.host+":"+speedHost.port+ "]");
				} catch (Exception e) {
					//ignore
				}
			}});
	}

}

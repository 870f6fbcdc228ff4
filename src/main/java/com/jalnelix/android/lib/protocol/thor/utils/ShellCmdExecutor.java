/*
 * Runs one command through Runtime.exec and collects its standard output line by line.
 */
package com.jalnelix.android.lib.protocol.thor.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShellCmdExecutor {

	/**
	 * Runs a shell command and returns its output lines; empty when it can't run.
	 */
	public static ArrayList<String> executeCMD(Context context, String cmd) {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			// Only standard output is read, so error output never appears in the returned list.
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} finally {
				// Closing and destroying sit in finally, so the child process is ended even when
				// reading throws.
				reader.close();
				process.destroy();
			}
		} catch (Throwable e) {
			// The error is printed and swallowed; any lines read before the failure are still
			// returned.
			e.printStackTrace();
		}
		return lines;
	}
}

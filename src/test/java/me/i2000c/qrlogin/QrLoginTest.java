/*
 * Starts a firebase-server node process on a free port next to the test server, so the plugin
 * listens to a Firebase over HTTP. Two players are registered and rejoined unlogged. Alice's map
 * token is decrypted with her qrkey and the session key written under /qrlogin/alice, which must
 * log her in and clear slot 0. Writing the same key under bob's path must leave bob held.
 */
package me.i2000c.qrlogin;

import static me.i2000c.qrlogin.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.firebase.client.Firebase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.i2000c.qrlogin.login_utils.KeyGeneratorTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The app's part: it scans the login QR code of the map, decrypts the token with the player's
 * qrkey and writes the session key to Firebase, which firebase-server stands in for.
 */
class QrLoginTest {
	@TempDir
	File folder;
	
	@Test
	void theSessionKeyWrittenToFirebaseLogsThePlayerIn() throws Exception {
		int port;
		// Port 0 makes the system pick a free port, which is closed again so firebase-server can
		// bind it.
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process firebaseServer = new ProcessBuilder("node", "stubs/node_modules/firebase-server/bin/firebase-server.js", "-p", "" + port).redirectErrorStream(true).start();
		try {
			// Blocks until firebase-server prints its first line, before the plugin is pointed at
			// it.
			new BufferedReader(new InputStreamReader(firebaseServer.getInputStream())).readLine();
			String url = "http://localhost:" + port;
			// The URL replaces the Firebase-URL value in the bundled config.yml before the
			// plugin's first start.
			TestServer server = new TestServer(folder, "1.16.5", "Firebase-URL: '" + url + "'");
			server.run("join alice 127.0.0.2", "alice /register pw pw", "quit alice", "join bob 127.0.0.3", "bob /register pw pw", "quit bob");
			// Neither rejoin logs in by itself, so only the Firebase write below can log alice in.
			assertFalse(server.run("join alice 127.0.0.2", "join bob 127.0.0.3").contains("logged in"));
			
			String text = server.scanMap("alice");
			Matcher login = Pattern.compile("login;(.+);Minecraft server;alice;(.+)").matcher(text);
			assertTrue(login.matches(), text);
			assertEquals(TestServer.read(server.file("server_id.uid").getPath()), login.group(1));
			String sessionKey = KeyGeneratorTest.decrypt(login.group(2), server.entry("alice")[1]);
			new Firebase(url + "/qrlogin/alice").setValue(sessionKey);
			assertHas(server.until("alice inv", "logged in"), "[alice] You are logged in");
			String inv = server.run("alice inv");
			assertFalse(inv.contains("slot 0:"), inv);
			
			server.until("bob inv", "Scan QR");
			new Firebase(url + "/qrlogin/bob").setValue(sessionKey);
			// Nothing is printed when bob stays held, so a fixed second gives the plugin time to
			// react before the check.
			Thread.sleep(1000);
			assertHas(server.run("bob chat hi"), "bob: chat cancelled");
			server.stop();
		} finally {
			// The node process is ended even when an assertion fails.
			firebaseServer.destroy();
		}
	}
}

/*
 * Shares one server with a one-second login limit, one-second fast relogin and teleportation on.
 * The login and lobby locations are set apart at x 100 and x 200, so the output shows which
 * teleport happened. Waits use until, or fixed sleeps of 1.5 seconds that outlast the one-second
 * limits.
 */
package me.i2000c.qrlogin;

import static me.i2000c.qrlogin.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Joining with teleportation on, the login time limit and fast relogin, with times of a second.
 */
class TimingTest {
	@TempDir
	static File folder;
	static TestServer server;
	
	@BeforeAll
	static void start() throws Exception {
		server = new TestServer(folder, "1.12.2", "login.max-login-time: 1", "fast-relogin.time: 1", "teleportation.enable: true",
				"teleportation.loginLocation.x: 100.0", "teleportation.lobbyLocation.x: 200.0");
	}
	
	@AfterAll
	static void stop() {
		server.stop();
	}
	
	@Test
	void joinHoldsThePlayerAtTheLoginLocationUntilLogin() throws Exception {
		String out = server.run("join walker 127.0.0.2");
		assertHas(out, "walker teleported to world 100.0 64.0 0.0");
		// The reminder goes to the action bar rather than chat. It switches from the register text
		// to the login text once the player is registered.
		assertHas(server.until("walker inv", "(action bar)"), "[walker] (action bar) Register with /register <password> <password>");
		assertHas(server.run("walker /register pw pw"), "You are registered");
		assertHas(server.until("walker inv", "(action bar)"), "[walker] (action bar) Log in with /login <password>");
		assertHas(server.run("walker /login pw"), "walker teleported to world 200.0 64.0 0.0");
		Thread.sleep(1500);
		// Sleeping past the one-second limit shows that a logged-in player is no longer subject to
		// it.
		assertFalse(server.run().contains("walker kicked"));
	}
	
	@Test
	void aPlayerWhoDoesNotLogInIsKicked() throws Exception {
		server.run("join idle 127.0.0.3");
		// With the limit at one second, until's ten seconds of polling leave plenty of room for
		// the kick.
		assertHas(server.until("idle inv", "kicked"), "idle kicked: You took too long to log in");
	}
	
	@Test
	void fastReloginFromTheSameIpWithinItsTime() throws Exception {
		server.run("join quick 127.0.0.4", "quick /register pw pw", "quick /login pw", "quit quick");
		assertFalse(server.run("join other 127.0.0.4").contains("Welcome back"));
		server.run("quit other");
		assertHas(server.run("join quick 127.0.0.4"), "[quick] Welcome back, you are logged in");
		server.run("quit quick");
		// A new IP gets no fast relogin either.
		assertFalse(server.run("join quick 127.0.0.5").contains("Welcome back"));
		server.run("quick /login pw", "quit quick");
		Thread.sleep(1500);
		// After 1.5 seconds, past the one-second window, even the same name and IP must log in
		// again.
		assertFalse(server.run("join quick 127.0.0.5").contains("Welcome back"));
	}
}

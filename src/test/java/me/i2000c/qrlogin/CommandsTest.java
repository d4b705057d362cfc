/*
 * Drives the plugin by typing console lines into one TestServer that every test shares, then
 * checks the printed output and the passwd.yml entries. The server and its files live for the
 * whole class, so each test uses its own player names and IP addresses. This keeps registrations,
 * kick counts and IP bans from one test out of another. loggedIn is the shared setup that joins,
 * registers and logs in a player.
 */
package me.i2000c.qrlogin;

import static me.i2000c.qrlogin.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import me.i2000c.qrlogin.login_utils.KeyGenerator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The password jobs, the menus and the commands, on one server with the bundled config.yml.
 */
class CommandsTest {
	@TempDir
	static File folder;
	static TestServer server;
	
	@BeforeAll
	static void start() throws Exception {
		// No settings are passed, so the bundled config.yml is used unchanged.
		server = new TestServer(folder, "1.12.2");
	}
	
	@AfterAll
	static void stop() {
		server.stop();
	}
	
	static void loggedIn(String name, String ip) {
		// The three lines run in one call, so the login message is looked for anywhere in their
		// combined output.
		assertHas(server.run("join " + name + " " + ip, name + " /register pw pw", name + " /login pw"), "[" + name + "] You are logged in");
	}
	
	@Test
	void register() throws Exception {
		// A line with no player name before it is typed as the console, which register refuses.
		assertHas(server.run("/register a a"), "[console] [QRLogin] Only a player can use this command");
		server.run("join reg 127.0.0.2");
		assertHas(server.run("reg /register a"), "Usage: /register <password> <password>");
		assertHas(server.run("reg /register a b"), "The passwords do not match");
		// A usage error or a mismatch must leave no entry in passwd.yml.
		assertEquals(null, server.entry("reg"));
		assertHas(server.run("reg /register a a"), "[reg] You are registered");
		// The stored password is the MD5 hex of the text, so "a" is kept as its 32-character
		// digest, not as "a".
		assertEquals(KeyGenerator.encryptMD5("a"), server.entry("reg")[0]);
		assertHas(server.run("reg /register a a"), "You are already registered");
	}
	
	@Test
	void loginKicksAfterWrongPasswordsAndBansTheIp() throws Exception {
		server.run("join log 127.0.0.3");
		assertHas(server.run("log /login pw"), "You are not registered yet");
		server.run("log /register pw pw");
		assertHas(server.run("log /login pw"), "[log] You are logged in");
		assertHas(server.run("log /login pw"), "You are already logged in");
		
		server.run("join bad 127.0.0.4", "bad /register pw pw", "quit bad");
		for(int kick = 1; kick <= 3; kick++) {
			String out = server.run("join bad 127.0.0.4", "bad /login x", "bad /login x");
			assertHas(out, "[bad] Wrong password");
			assertFalse(out.contains("kicked"), out);
			out = server.run("bad /login x");
			assertHas(out, "bad kicked: Too many wrong passwords");
			assertEquals(kick == 3, out.contains("banned IP 127.0.0.4: &cToo many failed logins from your IP"), out);
		}
		// The IP ban is checked at join, so the name cannot even enter again.
		assertHas(server.run("join bad 127.0.0.4"), "bad refused: your IP address is banned from this server");
	}
	
	@Test
	void aRightLoginResetsTheKickCount() throws Exception {
		server.run("join reset 127.0.0.5", "reset /register pw pw", "quit reset");
		// Two kicks, one short of the ban seen in the previous test.
		for(int kick = 1; kick <= 2; kick++) {
			assertHas(server.run("join reset 127.0.0.5", "reset /login x", "reset /login x", "reset /login x"), "reset kicked");
		}
		assertHas(server.run("join reset 127.0.0.5", "reset /login pw"), "[reset] You are logged in");
		String out = server.run("join other 127.0.0.5", "other /register pw pw", "other /login x", "other /login x", "other /login x");
		assertHas(out, "other kicked");
		assertFalse(out.contains("banned"), out);
	}
	
	@Test
	void changePassword() throws Exception {
		loggedIn("change", "127.0.0.6");
		// With one argument the sender's own password is changed.
		assertHas(server.run("change /change_password new"), "[change] Your password has been changed");
		assertEquals(KeyGenerator.encryptMD5("new"), server.entry("change")[0]);
		// A player naming someone else gets the usage message. Naming themselves, on the next
		// line, works like the one-word form.
		assertHas(server.run("change /change_password reg x"), "Usage: /change_password <new password>");
		assertHas(server.run("change /change_password change own"), "The password of change has been changed");
		assertEquals(KeyGenerator.encryptMD5("own"), server.entry("change")[0]);
		assertHas(server.run("change /change_password"), "Usage: /change_password <new password>");
		// From the console the first word is the player and the second the new password, and an
		// unregistered name is reported.
		assertHas(server.run("/change_password nobody x"), "[console] nobody is not registered");
		assertHas(server.run("/change_password change other"), "[console] The password of change has been changed");
		assertEquals(KeyGenerator.encryptMD5("other"), server.entry("change")[0]);
	}
	
	@Test
	void resetPasswordMakesThePlayerRegisterAgain() throws Exception {
		loggedIn("victim", "127.0.0.7");
		loggedIn("user", "127.0.0.8");
		// Resetting needs a permission that a plain logged-in player lacks and the console has.
		assertHas(server.run("user /reset_password victim"), "[user] You do not have permission");
		assertHas(server.run("/reset_password"), "Usage: /reset_password <player>");
		assertHas(server.run("/reset_password nobody"), "nobody is not registered");
		assertHas(server.run("/reset_password victim"), "[console] The password of victim has been reset");
		// A reset deletes the entry rather than blanking it, so after rejoining the player must
		// register again.
		assertEquals(null, server.entry("victim"));
		assertHas(server.run("quit victim", "join victim 127.0.0.9", "victim /login pw"), "[victim] You are not registered yet");
	}
	
	@Test
	void accountMenuButtons() throws Exception {
		loggedIn("acc", "127.0.0.10");
		String out = server.run("acc /account");
		// The account menu is expected to hold exactly these four buttons at slots 10, 11, 12 and
		// 16.
		assertHas(out, "acc opened menu 'Your account'", "slot 10: NAME_TAG", "slot 11: PAINTING", "slot 12: HOPPER", "slot 16: BARRIER");
		// Slot 10 only prints how to change the password, then closes the menu.
		assertHas(server.run("acc click 10"), "[acc] To change your password use", "[acc] /change_password <new password>", "acc closed the menu");
		
		server.run("acc /account", "acc click 11");
		String[] keys = server.entry("acc");
		String serverId = TestServer.read(server.file("server_id.uid").getPath());
		// Slot 11 gives a map whose QR text is register;server id;server
		// name;player;command;qrkey. The id is read from server_id.uid and the qrkey from
		// passwd.yml.
		assertEquals("register;" + serverId + ";Minecraft server;acc;/qrlogin;" + keys[1], server.scanMap("acc"));
		
		// After the slot 11 map has been scanned and the menu reopened, no QR map is in the
		// inventory. Slot 12 then brings one back, and until polls for it because it need not be
		// there when the click returns.
		out = server.run("acc /account", "acc inv");
		assertFalse(out.contains("Scan QR"), out);
		server.run("acc click 12");
		server.until("acc inv", "Scan QR");
		server.run("acc /account", "acc give name_tag", "acc /account");
		// With slot 0 taken by a name tag, slot 11 refuses to give a map.
		assertHas(server.run("acc click 11"), "Empty the first slot of your hotbar first");
		
		// Slot 16 leads to another menu. By the checks below, it keeps the password hash but gives
		// a new qrkey.
		assertHas(server.run("acc /account", "acc click 16"), "acc opened menu");
		assertEquals(keys[0], server.entry("acc")[0]);
		assertFalse(keys[1].equals(server.entry("acc")[1]));
	}
	
	@Test
	void qrloginCommand() throws Exception {
		loggedIn("admin", "127.0.0.11");
		loggedIn("guest", "127.0.0.12");
		server.run("op admin");
		assertHas(server.run("admin /qrlogin"), "QRLogin version 1.0");
		assertHas(server.run("admin /qrlogin help"), "--- QRLogin help (1/2) ---", "/login <password> - log in");
		assertHas(server.run("admin /qrlogin help 2"), "(2/2)", "/reset_password <player>");
		assertHas(server.run("admin /qrlogin help 3"), "There is no such page");
		assertHas(server.run("admin /qrlogin help x"), "The page must be a number");
		assertHas(server.run("admin /qrlogin help 1 2"), "Usage: /qrlogin help [page]");
		assertHas(server.run("admin /qrlogin reload"), "[admin] [QRLogin] Reloading complete");
		assertHas(server.run("admin /qrlogin what"), "Unknown command. Use /qrlogin help");
		// Every subcommand, even an unknown word, answers a player without op with the permission
		// message. So permission is checked before the word is read.
		for(String words : new String[] {"help", "reload", "set_login_location", "what"}) {
			assertHas(server.run("guest /qrlogin " + words), "[guest] You do not have permission");
		}
		// Setting a location needs a player's position, so the console is refused.
		assertHas(server.run("/qrlogin set_lobby_location"), "[console] [QRLogin] Only a player");
		
		// Completion lists the matching subcommands joined by ", ", and the trailing newline in
		// the check rules out extra entries.
		assertHas(server.run("tab admin /qrlogin re"), "tab: reload\n");
		assertHas(server.run("tab admin /qrlogin set"), "tab: set_login_location, set_lobby_location\n");
		assertHas(server.run("tab admin /reset_password gu"), "tab: guest\n");
		// Player names are offered only to a sender allowed to reset, and /change_password offers
		// nothing to a plain player.
		assertHas(server.run("tab guest /reset_password gu"), "tab: \n");
		assertHas(server.run("tab guest /change_password g"), "tab: \n");
	}
	
	@Test
	void setLocationsKeepTheConfigComments() throws Exception {
		loggedIn("builder", "127.0.0.13");
		server.run("op builder", "builder move 12.5 70 -3");
		assertHas(server.run("builder /qrlogin set_login_location"), "The login location is now where you stand");
		server.run("builder move 40 80 40");
		assertHas(server.run("builder /qrlogin set_lobby_location"), "The lobby location is now where you stand");
		String[] bundled = TestServer.read(TestServer.CONFIG).split("\n");
		String[] saved = TestServer.read(server.file("config.yml").getPath()).split("\n");
		// Same line count, plus identical comment and blank lines, means writing the locations
		// edits values where they stand. A save that drops comments or shifts lines fails here.
		assertEquals(bundled.length, saved.length);
		for(int i = 0; i < bundled.length; i++) {
			if(bundled[i].trim().isEmpty() || bundled[i].trim().startsWith("#")) {
				assertEquals(bundled[i], saved[i]);
			}
		}
		String config = String.join("\n", saved);
		// Coordinates are saved as doubles under the world name, so the typed 70 becomes 70.0.
		assertHas(config, "loginLocation:\n    world: world\n    x: 12.5\n    y: 70.0\n    z: -3.0", "lobbyLocation:\n    world: world\n    x: 40.0\n    y: 80.0\n    z: 40.0");
	}
	
	@Test
	void aPlayerNotLoggedInIsHeld() throws Exception {
		server.run("join held 127.0.0.14", "join target 127.0.0.15");
		assertHas(server.run("held /account"), "held: command cancelled", "[held] Log in before using commands");
		assertHas(server.run("held chat hi"), "held: chat cancelled", "[held] Log in before chatting");
		// A held player's move ends in a teleport back to where the server placed the player at
		// join, world 0 64 0, instead of reaching the target.
		assertHas(server.run("held move 5 64 5"), "held teleported to world 0.0 64.0 0.0");
		String[] actions = {"break", "place", "interact", "drop", "pickup", "hotbar 3", "attack target"};
		for(String action : actions) {
			// Only the first word names the action in the output, so "hotbar 3" prints "held:
			// hotbar cancelled".
			assertHas(server.run("held " + action), "held: " + action.split(" ")[0] + " cancelled");
		}
		assertHas(server.run("target attack held"), "target: attack cancelled");
		assertHas(server.run("held /register pw pw", "held /login pw", "target /register pw pw", "target /login pw"), "[held] You are logged in");
		for(String action : actions) {
			// Once logged in, the output carries the whole action text, e.g. "held: hotbar 3
			// done".
			assertHas(server.run("held " + action), "held: " + action + " done");
		}
		assertHas(server.run("held chat hi"), "[target] <held> hi");
		assertHas(server.run("held move 5 64 5"), "held moved to world 5.0 64.0 5.0");
		assertHas(server.run("held /account"), "held opened menu");
	}
	
	@Test
	void aSecondJoinUnderAnOnlineNameIsRefused() {
		server.run("join twin 127.0.0.16");
		// The second join is stopped at pre-login, so the server never reaches its step that would
		// kick the twin already online.
		assertHas(server.run("join twin 127.0.0.17"), "twin refused: You are already logged in");
	}
}

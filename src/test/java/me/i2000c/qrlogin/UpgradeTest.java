/*
 * Writes a version-0 config.yml and lang_ES.yml before the first start. Enabling must rewrite both
 * into the bundled layout, line for line, while the user's values survive. The chosen language,
 * the login time and the translated message stay, missing keys get bundled defaults, and both
 * versions become 1. The final commands show the upgraded Spanish file is the one in use.
 */
package me.i2000c.qrlogin;

import static me.i2000c.qrlogin.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeTest {
	@TempDir
	File folder;
	
	/**
	 * Parents are created first because plugins/QRLogin does not exist yet in the empty folder.
	 */
	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
	
	/** Each comment and blank line of the bundled file stands at the same line of the upgraded one. */
	static void assertCommentsInPlace(String bundled, String upgraded) {
		String[] bundledLines = bundled.split("\n");
		String[] upgradedLines = upgraded.split("\n");
		// Checking the length first keeps the loop from reading past the upgraded lines.
		assertEquals(bundledLines.length, upgradedLines.length, upgraded);
		for(int i = 0; i < bundledLines.length; i++) {
			// Value lines are skipped because they may differ, e.g. max-login-time: 99 in place of
			// the bundled value.
			if(bundledLines[i].trim().isEmpty() || bundledLines[i].trim().startsWith("#")) {
				assertEquals(bundledLines[i], upgradedLines[i], upgraded);
			}
		}
	}
	
	@Test
	void olderFilesAreUpgradedKeepingTheUsersValues() throws Exception {
		File config = new File(folder, "plugins/QRLogin/config.yml");
		File lang = new File(folder, "plugins/QRLogin/lang_ES.yml");
		write(config, "# an old comment\nConfig-version: 0\nLangFile: lang_ES.yml\nlogin:\n  max-login-time: 99\n");
		write(lang, "Lang-version: 0\nMessages:\n  login:\n    correct_login: '&aDentro'\n");
		TestServer server = new TestServer(folder, "1.12.2");
		
		String upgradedConfig = TestServer.read(config.getPath());
		assertCommentsInPlace(TestServer.read(TestServer.CONFIG), upgradedConfig);
		assertHas(upgradedConfig, "Config-version: 1\n", "LangFile: lang_ES.yml\n", "  max-login-time: 99\n", "Server-name: Minecraft server\n");
		String upgradedLang = TestServer.read(lang.getPath());
		assertCommentsInPlace(TestServer.read("src/main/resources/lang/lang_ES.yml"), upgradedLang);
		// already_registered is absent from the old file, so its text must come from the bundled
		// lang_ES.yml.
		assertHas(upgradedLang, "Lang-version: 1\n", "correct_login: '&aDentro'\n", "already_registered: '&cYa estás registrado'\n");
		
		// "Te has registrado" is bundled text and "Dentro" the user's own, so both messages come
		// from the upgraded file.
		assertHas(server.run("join pepe 127.0.0.2", "pepe /register pw pw", "pepe /login pw"), "[pepe] Te has registrado", "[pepe] Dentro");
		server.stop();
	}
}

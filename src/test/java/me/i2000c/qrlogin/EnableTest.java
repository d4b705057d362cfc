/*
 * Starts the plugin in an empty temporary folder. The first start must write five files under
 * plugins/QRLogin, and a second start on another supported version must leave each one byte for
 * byte the same. An unsupported version must disable the plugin before any config is written.
 */
package me.i2000c.qrlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnableTest {
	@TempDir
	File folder;
	
	@Test
	void enableMakesItsFilesAndASecondStartChangesNone() throws Exception {
		TestServer server = new TestServer(folder, "1.12.2");
		String out = server.run();
		assertTrue(out.contains("QRLogin 1.0 has been enabled"), out);
		assertFalse(out.contains("SEVERE") || out.contains("error"), out);
		server.stop();
		// Run with no lines only collects what stop printed, including the disable message.
		assertTrue(server.run().contains("QRLogin has been disabled"));
		
		Map<String, String> files = new HashMap<>();
		for(String name : new String[] {"config.yml", "lang_EN.yml", "lang_ES.yml", "passwd.yml", "server_id.uid"}) {
			files.put(name, TestServer.read(server.file(name).getPath()));
		}
		// The written config.yml is an exact copy of the bundled one.
		assertEquals(TestServer.read(TestServer.CONFIG), files.get("config.yml"));
		
		// Same folder, so this server finds the files the first one wrote.
		server = new TestServer(folder, "1.16.5");
		assertTrue(server.run().contains("has been enabled"));
		server.stop();
		for(String name : files.keySet()) {
			assertEquals(files.get(name), TestServer.read(server.file(name).getPath()), name);
		}
	}
	
	@Test
	void anUnsupportedVersionDisablesThePlugin() throws Exception {
		TestServer server = new TestServer(folder, "1.20.1");
		String out = server.run("/qrlogin");
		assertTrue(out.contains("incompatible minecraft version"), out);
		assertTrue(out.contains("QRLogin has been disabled"), out);
		// A command typed after the failed start is answered as if the plugin were disabled.
		assertTrue(out.contains("the plugin is disabled"), out);
		assertFalse(server.file("config.yml").exists());
		server.stop();
	}
}

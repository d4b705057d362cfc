package me.i2000c.qrlogin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;

/**
 * Starts the plugin on the stand-in server, in a folder of its own, and types console lines.
 */
class TestServer {
	static final String CONFIG = "src/main/resources/config.yml";
	
	final File folder;
	private final StandInServer standIn;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private int read = 0;
	
	/**
	 * settings such as "login.max-login-time: 1" change the bundled config.yml before the first start.
	 */
	TestServer(File folder, String version, String... settings) throws Exception {
		this.folder = folder;
		String config = read(CONFIG);
		for(String setting : settings) {
			String[] keyValue = setting.split(": ", 2);
			// A dotted key walks down the nesting. With "teleportation.loginLocation.x" the
			// pattern becomes "^( *teleportation:.*?^ *loginLocation:.*?^ *x: )", and the rest of
			// that line is replaced with the value. Only the first match is changed.
			config = config.replaceFirst("(?ms)^( *" + keyValue[0].replace(".", ":.*?^ *") + ": )[^\n]*", "$1" + Matcher.quoteReplacement(keyValue[1]));
		}
		// config.yml is written only when settings are given; otherwise the plugin writes its own
		// on the first start.
		if(settings.length > 0) {
			new File(folder, "plugins/QRLogin").mkdirs();
			Files.write(file("config.yml").toPath(), config.getBytes(UTF_8));
		}
		standIn = new StandInServer(folder, version, new PrintStream(output, true, "UTF-8"));
		standIn.getServer().loadPlugin(new File("target/classes"));
	}
	
	File file(String name) {
		return new File(folder, "plugins/QRLogin/" + name);
	}
	
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
	}
	
	static void assertHas(String out, String... texts) {
		for(String text : texts) {
			assertTrue(out.contains(text), "no '" + text + "' in:\n" + out);
		}
	}
	
	/** The player's entry of passwd.yml: the password's MD5 and the qrkey, or null. */
	String[] entry(String name) throws Exception {
		String passwords = read(file("passwd.yml").getPath());
		// Entries are keyed by the offline UUID of the name, and the pattern needs password before
		// qrkey, each indented by two spaces.
		Matcher matcher = Pattern.compile(Bukkit.getOfflinePlayer(name).getUniqueId() + ":\n  password: (\\S+)\n  qrkey: (\\S+)").matcher(passwords);
		return matcher.find() ? new String[] {matcher.group(1), matcher.group(2)} : null;
	}
	
	/** Types the lines and returns what the server printed since the last call. */
	synchronized String run(String... lines) {
		for(String line : lines) {
			standIn.execute(line);
		}
		String all = new String(output.toByteArray(), UTF_8);
		// read is a char offset into all output so far, and output is never cleared.
		String out = all.substring(read);
		read = all.length();
		return out;
	}
	
	/** Types the line every tenth of a second until the output holds the text, for ten seconds at most. */
	String until(String line, String text) throws Exception {
		String out = "";
		for(int i = 0; i < 100 && !out.contains(text); i++) {
			Thread.sleep(100);
			out += run(line);
		}
		return out;
	}
	
	/** Waits for the QR code map in the player's slot 0, then reads it from the PNG the server writes. */
	String scanMap(String player) throws Exception {
		until(player + " inv", "Scan QR");
		run(player + " map");
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(new File(folder, player + "-map.png")))));
		String url = new QRCodeReader().decode(bitmap).getText();
		// The QR code holds a URL whose last path segment is the Base64 of the text.
		return new String(Base64.getDecoder().decode(url.substring(url.lastIndexOf('/') + 1)), UTF_8);
	}
	
	void stop() {
		standIn.getServer().stop();
	}
}

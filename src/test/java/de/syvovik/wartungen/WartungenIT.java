/*
 * Runs the built plug-in jar inside the proxy jar from stubs/target as a separate Java process in
 * a per-test temp folder, feeding it console lines and asserting on what it prints and on the
 * config.yml it leaves behind. Each test either pre-writes config.yml through config(String) or
 * leaves it absent, then calls start() with its input lines. After start() returns, saved() reads
 * the file the plug-in wrote. start() may be called more than once per test; the folder and its
 * config carry over between runs.
 */
package de.syvovik.wartungen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in proxy from stubs/ in a fresh folder with the built plug-in in plugins/
 * and types console lines, as an admin does.
 */
class WartungenIT {
	@TempDir
	Path dir;

	/**
	 * All lines are written and stdin is closed before reading, so the proxy's readLine loop hits
	 * end of input and main returns. Output is drained fully before waitFor, so the process cannot
	 * block on a full pipe. The jar copy replaces any earlier one, so a second start() in the same
	 * test works.
	 */
	private String start(String... lines) throws Exception {
		Files.createDirectories(dir.resolve("plugins"));
		Files.copy(Paths.get("target/wartungen-1.0.jar"), dir.resolve("plugins/wartungen.jar"), StandardCopyOption.REPLACE_EXISTING);
		Process proxy = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				Paths.get("stubs/target/bungeecord.jar").toAbsolutePath().toString())
				.directory(dir.toFile()).redirectError(Redirect.INHERIT).start();
		try (Writer in = new OutputStreamWriter(proxy.getOutputStream(), UTF_8)) {
			in.write(String.join("\n", lines) + "\n");
		}
		String out = new String(proxy.getInputStream().readAllBytes(), UTF_8);
		proxy.waitFor();
		return out;
	}

	/**
	 * Creates plugins/Wartungen first, so a test can write config.yml before the plug-in has ever
	 * run.
	 */
	private Path config() throws Exception {
		return Files.createDirectories(dir.resolve("plugins/Wartungen")).resolve("config.yml");
	}

	private void config(String yaml) throws Exception {
		Files.writeString(config(), yaml);
	}

	private String saved() throws Exception {
		return Files.readString(config());
	}

	@Test
	void enableWritesDefaultsAndKeepsTheAdminsValues() throws Exception {
		// Only one key is pre-set, so the assertions check that enabling adds the missing defaults
		// (maintenance on) without overwriting the admin's reason.
		config("WartungsGrund: Umbau\n");

		assertTrue(start().contains("Plugin aktiviert!"));
		String saved = saved();
		assertTrue(saved.contains("WartungsGrund: Umbau"), saved);
		for (String key : new String[] { "Wartungen: true", "WartungsPing:", "WartungsMotd:", "WartungsKickMSG:" })
			assertTrue(saved.contains(key), key);
	}

	@Test
	void startingMaintenanceKicksPlayersNotOnTheWhitelist() throws Exception {
		config("Wartungen: false\nWartungsWhitelist:\n- Anna\n");

		// The second toggle with an argument must not switch maintenance off again but answer that
		// it is already on. The trailing newline in the saved reason shows the words after the
		// command, and nothing more, were joined.
		String out = start("join Anna", "join Bob", "wartungen Update heute", "wartungen x");
		assertTrue(out.contains("Bob disconnected"), out);
		assertFalse(out.contains("Anna disconnected"), out);
		assertTrue(out.contains("bereits in Wartungsarbeiten"), out);
		assertTrue(saved().contains("Wartungen: true"), saved());
		assertTrue(saved().contains("WartungsGrund: Update heute\n"), saved());
	}

	@Test
	void endingMaintenanceTellsThePlayers() throws Exception {
		// No Wartungen key is set, so the default (on) applies: the first command ends maintenance
		// and is sent to Anna with the "[Anna] " prefix, and the second only reports that none is
		// running.
		config("WartungsWhitelist:\n- Anna\n");

		String out = start("join Anna", "wartungen", "wartungen");
		assertTrue(out.contains("[Anna] §f§7Das Netzwerk ist jetzt wieder §aonline"), out);
		assertTrue(out.contains("Momentan sind keine Wartungen!"), out);
		assertTrue(saved().contains("Wartungen: false"), saved());
	}

	@Test
	void whitelistAddAndRemoveAnswerAndSave() throws Exception {
		assertTrue(start("wartungen add Anna").contains("Anna §adarf ab jetzt das Netzwerk betreten"));
		assertTrue(saved().contains("WartungsWhitelist:\n- Anna"), saved());

		// Four lines means one from enabling plus one reply per command except the bare add, which
		// must print nothing at all.
		String[] out = start("wartungen add Anna", "wartungen remove Anna", "wartungen remove Anna", "wartungen add").split("\n");
		assertEquals(4, out.length);
		assertTrue(out[1].contains("Anna §cdarf das Netzwerk bereits betreten"), out[1]);
		assertTrue(out[2].contains("darf ab jetzt nicht mehr das Netzwerk betreten"), out[2]);
		assertTrue(out[3].contains("Anna §cdarf das Netzwerk noch nicht betreten"), out[3]);
		assertFalse(saved().contains("- Anna"), saved());
	}

	@Test
	void playersWithoutPermissionGetNoReplyAndChangeNothing() throws Exception {
		config("Wartungen: false\n");

		String out = start("join Bob", "Bob: /wartungen Hack", "Bob: /wartungen add Bob");
		// Skipping the first (enabling) line, only the join may remain. So the commands neither
		// replied nor printed the proxy's "No such player or command" line.
		assertEquals("Bob joined", out.substring(out.indexOf('\n') + 1).trim());
		assertTrue(saved().contains("Wartungen: false"), saved());
		assertFalse(saved().contains("Bob"), saved());
	}

	@Test
	void loginDuringMaintenanceOnlyForTheWhitelist() throws Exception {
		config("WartungsGrund: Umbau\nWartungsKickMSG: '&cZu! %grund%%next%Bis bald'\nWartungsWhitelist:\n- Anna\n");

		// Lowercase "anna" is refused although "Anna" is whitelisted, so the whitelist check is
		// case-sensitive. After maintenance is switched off, Bob's join must be the last output.
		String out = start("join Bob", "join anna", "join Anna", "wartungen", "join Bob");
		assertTrue(out.contains("Bob refused: §f§cZu! Umbau\nBis bald\n"), out);
		assertTrue(out.contains("anna refused"), out);
		assertTrue(out.contains("Anna joined"), out);
		assertTrue(out.endsWith("Bob joined\n"), out);
	}

	@Test
	void pingDuringMaintenanceShowsTheMaintenanceText() throws Exception {
		config("WartungsGrund: Umbau\nWartungsMotd: 'Oben%next%Unten'\n");

		String out = start("ping", "wartungen", "ping");
		// During maintenance the version name carries the reason and the protocol is -1. %next% in
		// the MOTD becomes a line break.
		assertTrue(out.contains("ping: §4Wartungen§8[§3Umbau§8] (protocol -1)\n§fOben\nUnten\n"), out);
		assertTrue(out.contains("ping: BungeeCord 1.21 (protocol 767)\n§f§fAnother Bungee server\n"), out);
	}
}

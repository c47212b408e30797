/*
 * Reads and writes the maintenance settings held in Files.cfg: the on/off flag, the reason, the
 * message templates and the whitelist of player names. Template getters turn & into the § colour
 * code and fill %grund% with the reason. Kick and MOTD text also turn %next% into a line break.
 */
package de.syvovik.wartungen;

import java.util.List;

public class Utils {
	public static boolean isWartung() {
		return Files.cfg.getBoolean("Wartungen");
	}

	public static void WartungenAn() {
		Files.cfg.set("Wartungen", true);
		Files.saveKonfig();
	}

	public static void WartungenAus() {
		Files.cfg.set("Wartungen", false);
		Files.saveKonfig();
	}

	public static String getReason() {
		return Files.cfg.getString("WartungsGrund").replaceAll("&", "§");
	}

	public static String getMotd() {
		String motd = Files.cfg.getString("WartungsMotd");
		String reason = getReason();

		motd = motd.replace("&", "§").replace("%grund%", reason).replace("%next%", "\n");

		return motd;
	}

	public static String getPingMotd() {
		String reason = getReason();
		String ping = Files.cfg.getString("WartungsPing");
		ping = ping.replace("&", "§");
		ping = ping.replace("%grund%", reason);

		return ping;
	}

	public static String getKickMSG() {
		String reason = getReason();
		String kickMsg = Files.cfg.getString("WartungsKickMSG");
		kickMsg = kickMsg.replace("&", "§");
		kickMsg = kickMsg.replace("%grund%", reason);
		kickMsg = kickMsg.replace("%next%", "\n");

		return kickMsg;
	}

	/**
	 * Changes only the in-memory value; it reaches disk with the next saveKonfig call, such as the
	 * one in WartungenAn.
	 */
	public static void setReason(String reason) {
		Files.cfg.set("WartungsGrund", reason);
	}

	/**
	 * Exact, case-sensitive name match against the stored list.
	 */
	public static boolean canConnect(final String name) {
		return getWhitelist().contains(name);
	}

	private static List<String> getWhitelist() {
		return Files.cfg.getStringList("WartungsWhitelist");
	}

	public static void addWhitelist(final String name) {
		List<String> list = getWhitelist();

		// Skipping names already present keeps this call from adding a duplicate entry.
		if (!canConnect(name)) {
			list.add(name);

			Files.cfg.set("WartungsWhitelist", list);
			Files.saveKonfig();
		}
	}

	public static void removeWhitelist(final String name) {
		List<String> list = getWhitelist();

		if (canConnect(name)) {
			list.remove(name);

			Files.cfg.set("WartungsWhitelist", list);
			Files.saveKonfig();
		}
	}
}

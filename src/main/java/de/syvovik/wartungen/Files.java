/*
 * Keeps the plugin's YAML settings in one shared static Configuration. It is loaded once at
 * startup and written back to config.yml in the plugin's data folder whenever a setting changes.
 * Loading fills in any missing key with a default and saves right away, so later readers can
 * expect these keys to be present.
 */
package de.syvovik.wartungen;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Files {
	/**
	 * Resolved when the class first initializes, so Main.getInstance() must already be set by
	 * then.
	 */
	public static File f = new File(Main.getInstance().getDataFolder(), "config.yml");

	public static Configuration cfg;

	public static void saveKonfig() {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, f);
		} catch (IOException e) {
			System.out.print(e.getMessage());
			e.printStackTrace();
		}
	}

	public static void loadWartungsFiles() {
		if (!Main.getInstance().getDataFolder().exists())
			Main.getInstance().getDataFolder().mkdir();
		if (!f.exists())
			try {
				f.createNewFile();
			} catch (IOException e) {
				System.out.print(e.getMessage());
				e.printStackTrace();
			}
		try {
			cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(f);
		} catch (IOException e) {
			System.out.print(e.getMessage());
			e.printStackTrace();
		}
		// Only absent keys get defaults, so values an admin already set survive a reload.
		if (cfg.get("Wartungen") == null)
			cfg.set("Wartungen", true);
		if (cfg.get("WartungsGrund") == null)
			cfg.set("WartungsGrund", "ExampleUser ist der Beste");
		if (cfg.get("WartungsPing") == null)
			cfg.set("WartungsPing", "&4Wartungen&8[&3%grund%&8]");
		if (cfg.get("WartungsMotd") == null)
			cfg.set("WartungsMotd", "&eDeinServer.example &8- &3Minigames Netzwerk &8- &f[&d1.8&f]%next%&7Das Netzwerk befindet sich in &cWartungen&7!");
		if (cfg.get("WartungsKickMSG") == null)
			cfg.set("WartungsKickMSG", "§cDu darfst das §4Netzwerk §cmomentan nicht betreten!%next%§3Grund§8: §e%grund%");
		saveKonfig();
	}
}

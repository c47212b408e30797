/*
 * Proxy entry point that loads the config and registers the maintenance command and the login and
 * ping listener.
 */
package de.syvovik.wartungen;

import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {
	private static Main instance;

	public void onEnable() {
		// Must come before Files is used, since its path field calls getInstance() during class
		// initialization.
		instance = this;

		Files.loadWartungsFiles();
		Files.saveKonfig();
		getProxy().getPluginManager().registerCommand(this, new Wartungs_CMD());
		getProxy().getPluginManager().registerListener(this, new WLi());

		getProxy().getConsole().sendMessage("§aPlugin aktiviert!");
	}

	public static Main getInstance() {
		return instance;
	}
}

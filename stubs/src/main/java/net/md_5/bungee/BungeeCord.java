/*
 * Stand-in for the BungeeCord proxy, not the proxy: it loads the plug-ins in ./plugins with the
 * API's PluginManager and reads console lines from standard input in place of the network:
 *   join <name>              a client logs in (LoginEvent)
 *   ping                     a client asks for the server-list entry (ProxyPingEvent)
 *   <name>: /<command line>  an online player types a command
 *   anything else            a console command
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
	private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final CommandSender console = stand(CommandSender.class, "CONSOLE");

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	public static void main(String[] args) throws Exception {
		BungeeCord proxy = new BungeeCord();
		ProxyServer.setInstance(proxy);
		proxy.getPluginsFolder().mkdirs();
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			proxy.handle(line.trim());
	}

	private void handle(String line) {
		int colon = line.indexOf(": /");
		if (line.startsWith("join ")) {
			String name = line.substring(5).trim();
			LoginEvent login = pluginManager.callEvent(new LoginEvent(stand(PendingConnection.class, name), (event, error) -> {}));
			if (login.isCancelled()) {
				out.println(name + " refused: " + text(login.getReason()));
			} else {
				players.put(name, stand(ProxiedPlayer.class, name));
				out.println(name + " joined");
			}
		} else if (line.equals("ping")) {
			ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord 1.21", 767),
					new ServerPing.Players(500, players.size(), null), "Another Bungee server", (String) null);
			ping = pluginManager.callEvent(new ProxyPingEvent(stand(PendingConnection.class, null), ping, (event, error) -> {})).getResponse();
			out.println("ping: " + ping.getVersion().getName() + " (protocol " + ping.getVersion().getProtocol() + ")\n" + ping.getDescription());
		} else if (colon > 0) {
			ProxiedPlayer player = players.get(line.substring(0, colon));
			if (player == null || !pluginManager.dispatchCommand(player, line.substring(colon + 3)))
				out.println("No such player or command: " + line);
		} else if (!line.isEmpty() && !pluginManager.dispatchCommand(console, line)) {
			out.println("Unknown command: " + line);
		}
	}

	/**
	 * The console has every permission, a player none. Messages are printed.
	 */
	private <T> T stand(Class<T> type, String name) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
				return name;
			case "hasPermission":
				return type == CommandSender.class;
			case "isLogCommands":
				return false;
			case "sendMessage":
				// Messages only go to standard output here, where the real proxy sends them to the
				// client or console.
				out.println((type == CommandSender.class ? "" : "[" + name + "] ") + text(args[0]));
				return null;
			case "disconnect":
				players.remove(name);
				out.println(name + " disconnected: " + text(args[0]));
				return null;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	private static String text(Object message) {
		if (message instanceof BaseComponent[])
			return BaseComponent.toLegacyText((BaseComponent[]) message);
		return message instanceof BaseComponent ? ((BaseComponent) message).toLegacyText() : String.valueOf(message);
	}

	@Override public Logger getLogger() { return logger; }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return new File("plugins"); }
	@Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<>(players.values()); }
	/**
	 * Always empty here, where the real proxy takes the disabled commands from its configuration.
	 */
	@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	@Override public ProxyConfig getConfig() { return stand(ProxyConfig.class, null); }

	@Override public String getName() { throw new UnsupportedOperationException(); }
	@Override public String getVersion() { throw new UnsupportedOperationException(); }
	@Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
	/**
	 * Throws here, unlike the real proxy, which looks up an online player by name or UUID.
	 */
	@Override public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	@Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void stop() { throw new UnsupportedOperationException(); }
	@Override public void stop(String reason) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public String getGameVersion() { throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
	/**
	 * Throws here, unlike the real proxy, which returns the number of connected players.
	 */
	@Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
	/**
	 * All broadcast variants throw here, unlike the real proxy, which sends the message to every
	 * player.
	 */
	@Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}

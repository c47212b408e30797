/*
 * Handles /wartungen for senders with wartungen.admin; others get no reply. With no arguments it
 * ends maintenance, and add and remove edit the whitelist. Any other first argument starts
 * maintenance, using all arguments as the reason.
 */
package de.syvovik.wartungen;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Wartungs_CMD extends Command {
	public Wartungs_CMD() {
		super("wartungen");
	}

	/**
	 * Suppresses the warning for the deprecated sendMessage(String) call used when maintenance is
	 * already on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("wartungen.admin")) {
			if (args.length == 0) { // /wartungen
				if (Utils.isWartung()) {
					Utils.WartungenAus();

					for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers())
						player.sendMessage(new TextComponent("§7Das Netzwerk ist jetzt wieder §aonline§7!"));
				} else {
					sender.sendMessage(new TextComponent("§cMomentan sind keine Wartungen!"));
				}
			} else if (args.length > 0) { // /wartungen <args>
				if (args[0].equalsIgnoreCase("add")) {
					// A missing player name ends the command without any message.
					if (args.length < 2)
						return;

					String target = args[1];
					
					if(Utils.canConnect(target)) {
						sender.sendMessage(new TextComponent("§cDer Spieler §6" + target + " §cdarf das Netzwerk bereits betreten!"));
					} else {
						Utils.addWhitelist(target);
						sender.sendMessage(new TextComponent("§aDer Spieler §6" + target + " §adarf ab jetzt das Netzwerk betreten!"));	
					}
				} else if (args[0].equalsIgnoreCase("remove")) {
					if (args.length < 2)
						return;

					String target = args[1];
					
					if(!Utils.canConnect(target)) {
						sender.sendMessage(new TextComponent("§cDer Spieler §6" + target + " §cdarf das Netzwerk noch nicht betreten!"));	
					} else {
						Utils.removeWhitelist(target);
						sender.sendMessage(new TextComponent("§aDer Spieler §6" + target + " §a darf ab jetzt nicht mehr das Netzwerk betreten!"));
					}
				} else {
					// Any first argument other than add or remove lands here, so a reason can
					// never begin with either word.
					if (Utils.isWartung()) {
						sender.sendMessage("§cDas Netzwerk ist bereits in Wartungsarbeiten!");

						return;
					}

					// Alle Argumente mit Leerzeichen zum Grund zusammensetzen
					String reason = "";

					// Example: args Update and heute build " Update heute", and the first space is
					// then removed to give "Update heute".
					for (int i = 0; i < args.length; i++)
						reason = reason + " " + args[i];

					reason = reason.replaceFirst(" ", "");

					Utils.setReason(reason);
					// Turning maintenance on also saves, which writes the reason set just before.
					Utils.WartungenAn();

					// Players on the whitelist stay connected; everyone else is disconnected.
					for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers())
						if (!Utils.canConnect(player.getName()))
						player.disconnect(new TextComponent(
								"§cDas Netzwerk befindet sich jetzt in Wartungsrabeiten!"));
				}
			}
		}
	}
}

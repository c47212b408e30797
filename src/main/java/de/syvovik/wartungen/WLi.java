/*
 * Enforces maintenance on the proxy. Logins from names not on the whitelist are cancelled with the
 * kick message, and server-list pings show the maintenance text in place of the normal version and
 * description.
 */
package de.syvovik.wartungen;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class WLi implements Listener {
	@EventHandler
	public void onLogin(LoginEvent e) {
		// Whitelisted names pass even during maintenance; with maintenance off nobody is blocked.
		if(Utils.isWartung() && !Utils.canConnect(e.getConnection().getName())) {
			e.setCancelReason(Utils.getKickMSG());
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPing(ProxyPingEvent e) {
		ServerPing ping = e.getResponse();
		
		if(Utils.isWartung()) {
			// Protokoll -1: der Client zeigt den Text anstelle der Spielerzahl an
			ping.setVersion(new ServerPing.Protocol(Utils.getPingMotd(), -1));
			ping.setDescriptionComponent(new TextComponent(Utils.getMotd()));
		}
		
		e.setResponse(ping);
	}
}

package backend;

import com.google.gson.JsonObject;

/**
 * The backend's stand-in, player: the play-server address service (getServerIP.shtm). The lessons'
 * videos are files under data/web/&lt;host&gt;/&lt;path&gt;, served by this one machine, so no separate
 * media server is assigned: serverIp is empty and the player plays the lesson's own address.
 */
final class PlayerArea implements Area {

	@Override
	public void register(Routes routes) {
		routes.url("http://manage.mobile.learnhub.example/analysisApi/getServerIP.shtm", this::serverIp);
	}

	/** {code:1, serverIp, timeParam:{msg}}; msg is the play token the player adds to the lesson's address. A request without its signature (pkey) or time is refused (code 0). */
	private Reply serverIp(Call call) {
		if (call.param("pkey").isEmpty() || call.param("time").isEmpty()) {
			return Reply.json(AccountArea.code("0", "bad request"));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.addProperty("serverIp", "");
		JsonObject time = new JsonObject();
		// the media server's token for this request time
		time.addProperty("msg", Integer.toHexString(call.param("time").hashCode()));
		reply.addProperty("timeParam", time.toString());
		return Reply.json(reply);
	}
}

package com.obdera.webcast;

import com.obdera.webcast.vo.ServerAddr;

import java.util.ArrayList;
import java.util.List;

public class Common {
	private static List<ServerAddr> webSocketAddrs = new ArrayList<ServerAddr>();
	static public ServerAddr getAddrObj(int pos) {
		int size = webSocketAddrs.size();
		if (size == 0) {
			return null;
		}
		// For example, pos 5 with 3 entries picks index 2.
		return webSocketAddrs.get(pos % size);
	}
	static public void putAddrObj(ServerAddr addr) {
		webSocketAddrs.add(addr);
	}
	static public String getWebServerAddr(ServerAddr addr) {
		return "ws://" + addr.getAddr() + ":" + addr.getPort().toString();
	}
}

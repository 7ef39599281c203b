/*
 * Pairs an XmppServer with a long value named nt.
 */
package com.obvinor.puss.common.model;

import com.obvinor.puss.xmpp.engine.XmppServer;

public class Info {
	public XmppServer xmpp;
	public long nt;
}

package com.games.gp.sdks.account;

/**
 * A server answer: its head and the parsed body.
 */
public class Protocol<T> {
    public ProtocolHead head = new ProtocolHead();
    public T body;
}

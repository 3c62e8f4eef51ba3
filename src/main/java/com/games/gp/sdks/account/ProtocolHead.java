package com.games.gp.sdks.account;

/**
 * Head of a server answer: status greater than 0 means success.
 */
public class ProtocolHead {
    public int status;
    public String msg;
}

package com.easemob.chat;

/** Stand-in for the Easemob chat SDK: the content of a message; its subclass tells the message type. */
public abstract class MessageBody {
}

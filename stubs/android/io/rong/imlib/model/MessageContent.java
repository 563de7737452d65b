// Stand-in for the Rong IM SDK: the content of a message, one subclass per kind.
package io.rong.imlib.model;

public abstract class MessageContent {
}

// Stand-in for the Rong IM SDK: a picture-and-text message (only its kind is used).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
}

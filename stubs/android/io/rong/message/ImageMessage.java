// Stand-in for the Rong IM SDK: an image message (only its kind is used).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}

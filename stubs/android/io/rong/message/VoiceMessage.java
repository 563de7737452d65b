// Stand-in for the Rong IM SDK: a voice message (only its kind is used).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}

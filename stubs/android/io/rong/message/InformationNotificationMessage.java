// Stand-in for the Rong IM SDK: a grey information line (only its kind is used).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
}

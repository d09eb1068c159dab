/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging): a message to send.
 */
package javax.wireless.messaging;

public interface Message {
}

/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves: only the members the game calls. A phone supplies the real one.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}

/*
 * Sends scores by HTTP POST, one thread per submit, and keeps a pending count under the class
 * lock. The static game id, player id and level are read when submit builds the body, so setting
 * them later does not change a submission already made. ready is false from the moment a submit is
 * counted until the count falls back to zero. Each thread runs the decrement in finally, so a
 * failed send counts as done just as a successful one does.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts scores to the RumbleX online table, each on a thread of its own. ready turns true once
 * every score submitted has been sent or has failed.
 */
public final class ScoreService {

    private static final String URL = "http://www.rumblex.com/scores/submit";

    private static int gameId;
    private static String playerId;
    private static int level;
    private static int pending;

    /**
     * volatile, so that callers can poll it without taking the lock.
     */
    public static volatile boolean ready;

    public static void setGameId(int id) {
        gameId = id;
    }

    public static void setPlayerId(String id) {
        playerId = id;
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static void submit(String name, int score, String scoreText) {
        final String body = "gameID=" + gameId + "&playerID=" + playerId + "&level=" + level
                + "&name=" + name + "&score=" + score + "&scoreText=" + scoreText;
        synchronized (ScoreService.class) {
            // Two submits give a pending count of 2. After the first thread ends the count is 1
            // and ready is still false; after the second it is 0 and ready is true.
            pending++;
            ready = false;
        }
        new Thread() {
            public void run() {
                HttpConnection connection = null;
                OutputStream output = null;
                try {
                    connection = (HttpConnection) Connector.open(URL);
                    connection.setRequestMethod(HttpConnection.POST);
                    output = connection.openOutputStream();
                    output.write(body.getBytes());
                    output.flush();
                    // The response code is fetched so that the request completes, and its value is
                    // ignored.
                    connection.getResponseCode();
                } catch (Exception e) {
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (Exception e) {
                    }
                    // This runs whether the send worked or threw an exception, so pending cannot
                    // be left stuck above zero.
                    synchronized (ScoreService.class) {
                        pending--;
                        ready = pending == 0;
                    }
                }
            }
        }.start();
    }

    /**
     * Ready again only when no submission is still in flight, so one that already ended stays
     * counted.
     */
    public static void reset() {
        synchronized (ScoreService.class) {
            ready = pending == 0;
        }
    }
}

/*
 * Stand-in for the SMS billing service (not part of the game): every send is answered
 * "not paid" after a moment. Only test code may set answerPaid to make it answer "paid".
 */
package game.engine.billing;

import app.game.ui.GameController;
import javax.microedition.midlet.MIDlet;

public final class PaymentClient implements Runnable {
    public static boolean answerPaid = false;

    private final GameController host;

    public PaymentClient(GameController host) {
        this.host = host;
    }

    public void init(MIDlet midlet) {
    }

    public void send(String number, String text) {
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        this.host.handleAction(answerPaid ? 1 : -1);
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }
}

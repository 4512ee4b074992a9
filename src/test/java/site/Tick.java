/*
 * Timer task that counts its runs in a static volatile counter.
 */
package site;

import java.util.TimerTask;

public class Tick extends TimerTask {
	public static volatile int runs;

	public void run() {
		runs++;
	}
}

/*
 * Runs a tick thread with a 10 ms period and a counting listener, and waits up to 2 s for three
 * ticks. It then switches the thread off and checks that it ends within a second.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TickThreadTest {
	@Test
	public void ticksItsListenerUntilInactive() throws InterruptedException {
		AtomicInteger ticks = new AtomicInteger();
		// The activity passed is null, and the listener is a lambda that counts calls and ignores
		// deltaTime.
		TickThread thread = new TickThread(deltaTime -> ticks.incrementAndGet(), 10, null);
		assertEquals(25, TickThread.toTicks(250));
		thread.start();
		for (int i = 0; i < 200 && ticks.get() < 3; i++) {
			Thread.sleep(10);
		}
		assertTrue(ticks.get() >= 3);
		thread.setActive(false);
		thread.join(1000);
		assertFalse(thread.isAlive());
	}
}

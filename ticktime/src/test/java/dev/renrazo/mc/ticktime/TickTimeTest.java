/*
 * Checks that the static tick count in TickTime rises by one per host tick after loading, and
 * stops rising once the host is given the line "stop".
 */
package dev.renrazo.mc.ticktime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.renrazo.mc.host.Host;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TickTimeTest {

	@Test
	void countsTheServerTicksOnlyWhileEnabled(@TempDir File dir) throws Exception {
		Host host = new Host(dir);
		host.load(TickTime.class.getClassLoader());
		// Taken as a baseline rather than assuming zero, so only the change is tested.
		long start = TickTime.currentTickTime();
		for (int i = 0; i < 5; i++) {
			host.tick();
		}
		assertEquals(start + 5, TickTime.currentTickTime());

		host.line("stop");
		host.tick();
		host.tick();
		assertEquals(start + 5, TickTime.currentTickTime());
	}
}

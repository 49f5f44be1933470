package eltabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class EltaBexLMTest {
	@Test
	void oneInstanceThatTheLicenceServerRefuses() {
		EltaBexLM lm = EltaBexLM.getInstance();
		assertSame(lm, EltaBexLM.getInstance());
		assertFalse(lm.isAuthorized());
		assertEquals(0, lm.getDaysRemaining());
		assertFalse(lm.isRoaming());
		assertNull(lm.getLicenseVersion());
	}
}

package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnalogSignalTest
{
	@Test
	void setResampleAndClone()
	{
		DiscreteSignal signal = new AnalogSignal(0.2, 3);
		for (int i = 0; i < 3; i++)
			signal.setSample(i, 10 * i);
		// The clone is taken before resampling, so it keeps the original three samples.
		AnalogSignal copy = (AnalogSignal)signal.clone();

		// finer: each old sample is held, whatever the rounding in the intervals
		signal.resample(0.1);
		// Halving the interval gives 6 samples, each old one twice.
		assertArrayEquals(new double[] {0, 0, 10, 10, 20, 20}, signal.toArray());
		// coarser: every other sample
		signal.resample(0.4);
		// New samples at 0 and 0.4 take the values at indexes 0 and 4.
		assertArrayEquals(new double[] {0, 20}, signal.toArray());

		// the clone is independent
		assertArrayEquals(new double[] {0, 10, 20}, copy.toArray());
		copy.setSample(0, 5);
		// Changing the clone leaves the signal alone.
		assertEquals(0, signal.evaluateSample(0));
	}
}

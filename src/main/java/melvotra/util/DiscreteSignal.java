package melvotra.util;

import java.io.Serializable;

/**
 * Base of signals sampled at a fixed interval.
 */
public abstract class DiscreteSignal implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected DiscreteSignal()
	{
	}

	/** @return a new signal of the same kind with all samples 0 */
	public abstract DiscreteSignal newSignal(double sampleInterval, int numSamples);

	@Override
	public abstract Object clone();

	public abstract int getNumSamples();

	/** @return the time between two samples */
	public abstract double getSampleInterval();

	public abstract void setSample(int sample, double value);

	public abstract double evaluateSample(int sample);

	public abstract double[] toArray();

	/** Changes the sample interval, taking each new sample from the old one at its time. */
	public abstract void resample(double newSampleInterval);
}

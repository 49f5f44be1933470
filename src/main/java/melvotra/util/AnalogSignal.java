/*
 * Holds a signal as an array of double samples spaced by a fixed sample interval, with a new
 * sample count worked out from the signal's total duration. Samples are read and written by index.
 * resample swaps in a new array by taking, for each new sample time, the old sample at or just
 * before that time.
 */
package melvotra.util;

public class AnalogSignal extends DiscreteSignal
{
	private static final long serialVersionUID = -4375481670100604470L;
	private double d_sampleInterval;
	private double[] d_data;
	protected AnalogSignal() { }
	@Override public DiscreteSignal newSignal(double sampleInterval, int numSamples)
	{
		return new AnalogSignal(sampleInterval, numSamples);
	}
	public AnalogSignal(double sampleInterval, int numSamples)
	{
		d_sampleInterval = sampleInterval;
		d_data = new double[numSamples];
	}
	public AnalogSignal(double sampleInterval, double[] data)
	{
		d_sampleInterval = sampleInterval;
		d_data = data;
	}

	@Override public Object clone()
	{
		AnalogSignal clone = new AnalogSignal(getSampleInterval(), getNumSamples());
		// The clone gets its own array, so later writes to either signal do not affect the other.
		System.arraycopy(d_data, 0, clone.d_data, 0, d_data.length);
		return clone;
	}

	@Override public int getNumSamples()
	{
		return d_data.length;
	}
	@Override public double getSampleInterval()
	{
		return d_sampleInterval;
	}
	@Override public void setSample(int sample, double value)
	{
		d_data[sample] = value;
	}
	@Override public double evaluateSample(int sample)
	{
		return d_data[sample];
	}
	@Override public double[] toArray()
	{
		// Returns the backing array itself, so writes to it change this signal's samples.
		return d_data;
	}

	@Override public void resample(double newSampleInterval)
	{
		if (newSampleInterval == d_sampleInterval) return;
		// The new count keeps the total duration. For example, 10 samples at 0.1 resampled to 0.25
		// gives ceil(4 - 1e-9) = 4, and the epsilon stops rounding noise such as 4.0000000001 from
		// adding a fifth sample.
		int newNumSamples = (int)Math.ceil(getNumSamples() * d_sampleInterval / newSampleInterval - 1e-9);
		double[] newData = new double[newNumSamples];
		for (int i = 0; i < newNumSamples; i++)
		{
			// time of the new sample divided by the old interval gives the old index
			int oldIndex = (int)Math.floor(i * newSampleInterval / d_sampleInterval + 1e-9);
			// With 0.1 old and 0.25 new spacing, new indices 0 to 3 read old indices 0, 2, 5 and
			// 7.
			newData[i] = evaluateSample(oldIndex);
		}
		d_sampleInterval = newSampleInterval;
		d_data = newData;
	}
}

package melvotra.util;

import java.util.function.Predicate;

import melvotra.Intl;

/**
 * An interface defining a range of values.
 */
public interface ValueRange<T> extends Predicate<T>
{
    /**
     * Returns an instance of {@link UnboundedValueRange}, that contains any value
     */
    static <T> ValueRange<T> unbounded()
    {
        // One shared instance serves every T, since no method of it inspects its values.
        return UnboundedValueRange.instance();
    }

    /**
     * Returns the minimum value for this range (which may not always be inclusive).
     */
    T getMinValue();

    void setMinValue(T min);

    /**
     * Returns the maximum value for this range (which may not always be inclusive).
     */
    T getMaxValue();

    void setMaxValue(T max);

    /**
     * Returns whether or not this checks the minimum value of the range.
     */
    boolean checksMin();

    /**
     * Returns whether or not this checks the maximum value of the range.
     */
    boolean checksMax();

    /**
     * Returns whether or not this checks either the minimum or maximum value of the range.
     */
    default boolean isBounded()
    {
        return checksMin() || checksMax();
    }

    /**
     * Returns whether the minimum value of this range is inclusive.
     */
    boolean isMinInclusive();

    /**
     * Returns whether the maximum value of this range is inclusive.
     */
    boolean isMaxInclusive();

    /**
     * If the passed value is within this range (or this range is {@link UnboundedValueRange}, this returns true.
     * This differs from {@link #test(Object)} in that it has slightly better natural language semantics with regard to its function, whereas
     * {@link #test(Object)} results from obliging to the Predicate interface. This returns true if and only if {@link #test(Object)} returns true.
     * @param value - The value to check for membership in this range.
     * @return true if and only if the passed-in value is within this range.
     */
    boolean checkValue(T value);

    /**
     * Returns this ValueRange's minimum value if value is less than this range's minimum, this ValueRange's maximum value if value is greater than
     * this range's maximum, or {@code value } otherwise.
     * @param value the value to clamp based on the specifications of this ValueRange
     * @return the minimum, maximum, or clamped value
     */
    T clampValue(T value);

    /**
     * Returns a localized, human-readable value of this ValueRange.
     */
    String describeRange();

    /**
     * Returns a programmer-readable value of this ValueRange.
     */
    @Override
    public String toString();

    public static class UnboundedValueRange<T> implements ValueRange<T>
    {
        /**
         * Raw type so the single instance can be handed out for any T through instance().
         */
        public static final UnboundedValueRange INSTANCE = new UnboundedValueRange();

        @SuppressWarnings("unchecked")
        public static <T> UnboundedValueRange<T> instance()
        {
            return INSTANCE;
        }

        private UnboundedValueRange()
        {}

        @Override
        public boolean test(T t)
        {
            // Must agree with checkValue, which the interface contract ties to test.
            return true;
        }

        @Override
        public boolean checkValue(T value)
        {
            return true;
        }

        @Override
        public T clampValue(T value)
        {
            // Nothing to clamp to, so the value passes through unchanged, null included.
            return value;
        }

        @Override
        public T getMinValue()
        {
            // There is no bound to return. Callers should check checksMin() first.
            throw new UnsupportedOperationException();
        }

        /**
         * Ignored, so the shared instance stays unbounded for every user.
         */
        @Override
        public void setMinValue(T min)
        {
            // intentionally blank - not supported for UnboundedValueRange
        }

        @Override
        public T getMaxValue()
        {
            // There is no bound to return. Callers should check checksMax() first.
            throw new UnsupportedOperationException();
        }

        @Override
        public void setMaxValue(T max)
        {
            // intentionally blank - not supported for UnboundedValueRange
        }

        @Override
        public boolean checksMin()
        {
            return false;
        }

        @Override
        public boolean checksMax()
        {
            return false;
        }

        /**
         * Same result as the default method, fixed to false.
         */
        @Override
        public boolean isBounded()
        {
            return false;
        }

        @Override
        public boolean isMinInclusive()
        {
            // Without a bound, inclusivity has no effect on checkValue or clampValue.
            return false;
        }

        @Override
        public boolean isMaxInclusive()
        {
            return false;
        }

        @Override
        public String describeRange()
        {
            return Intl.intl("Any value is allowed.");
        }
    }
}

/*
 * A deprecated one-method interface that maps an input of one type to a result of another.
 */
package melvotra.util;

@Deprecated
public interface ITransformer<OType, TType> {
	TType transform(OType input);
}

package melvotra.units;

/** Deprecated alias of IUnitSrc. */
@Deprecated
public interface IUnitType extends IUnitSrc {

}

package melvotra.geometry;

/**
 * A volume kept in the nodes of a search tree.
 */
public interface ISearchVol {
	boolean isValid();

	/** Grows this volume to enclose vol as well */
	void add(ISearchVol vol);

	/** The volume, with each extent widened by a small epsilon so flat volumes still count */
	double volumeEps();
}

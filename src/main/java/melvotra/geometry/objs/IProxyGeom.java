package melvotra.geometry.objs;

/**
 * Implemented by classes that wrap a base geometry
 */
public interface IProxyGeom extends IGeom {
	/**
	 * Return the base geometry of this proxy
	 * @return
	 */
	public IGeom getBase();
	
	/**
	 * Return a collapsed form of this proxy
	 * 
	 * @return
	 */
	public IProxyGeom collapse();
	
	/**
	 * Return a new Proxy instance with the same state as this instance, but
	 * referencing a new base geometry object
	 * @param newBase
	 * @return
	 */
	public IProxyGeom modify(IGeom newBase);
}

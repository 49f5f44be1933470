package melvotra.scene3d.manip;

/**
 * Listener told when a handle drag of a {@link ManipMgr} starts and ends.
 */
public interface IManipListener {
	/**
	 * Called when a handle drag starts and again when it ends, whether committed or not.
	 */
	public void manipChanged(ManipEvent evt);
}

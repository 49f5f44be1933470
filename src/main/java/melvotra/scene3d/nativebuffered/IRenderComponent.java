package melvotra.scene3d.nativebuffered;

/**
 * One step of what is drawn on a render surface (e.g. a {@link SceneRenderer}).
 */
public interface IRenderComponent
{
}

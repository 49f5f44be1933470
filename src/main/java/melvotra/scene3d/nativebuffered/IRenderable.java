package melvotra.scene3d.nativebuffered;

/**
 * Something the renderer can draw: a scene, a display of geometry, a text.
 */
public interface IRenderable
{
}

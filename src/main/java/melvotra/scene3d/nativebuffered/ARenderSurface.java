package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;

/**
 * Base of the surfaces the renderer draws on.
 */
public abstract class ARenderSurface extends ANativeObject {
  
  private static final long serialVersionUID = 6620993420745542863L;

  public ARenderSurface() {
  }
  
  // constructor for nativetype
  protected ARenderSurface(Integer key, long cptr) {
    super(key, cptr);
  }
  
  /**
   * Draws the surface now.
   * @param clippingVP the part of the surface to draw; null for all of it
   */
  protected abstract void forceRender(Viewport clippingVP);
  
  /** Draws the whole surface now */
  public void render() {
    forceRender(null);
  }
  
  /** Asks for the surface to be drawn again */
  public abstract void repaint();
}

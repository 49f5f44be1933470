/*
 * A render surface whose operations are sent through Native.manager as named calls to a native
 * counterpart, with a concrete surface attached as its backing. The public constructor sets the
 * backing surface, while the protected one wraps an existing native object by key and pointer.
 * Rendering is flushed at once instead of deferred, and repaint renders directly.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.Native;

public class VirtualRenderSurface extends ARenderSurface {
  
  static {
    // Runs once when the class loads, before any constructor, so the native types are registered
    // before the first native call.
    nb3dUtil.registerTypes();
  }
  
  private static final long serialVersionUID = -2920751078900287775L;
  
  /**
   * The constant names are passed to Native.manager as the method identifiers, so renaming one
   * changes which native method is called.
   */
  private static enum Methods {render, getMaximumSize, setBackingSurface, getBackingSurface}
  
  public VirtualRenderSurface(IConcreteRenderSurface backingSurface) {
    super();  
    setBackingSurface(backingSurface);
  }
  
  protected VirtualRenderSurface(Integer key, long cptr) {
    super(key, cptr);
  }

  @Override
  public Class resolveNativeClass() {
    return VirtualRenderSurface.class;
  }

  public IConcreteRenderSurface getBackingSurface() {
    return Native.manager.execGet(VirtualRenderSurface.class, this, VirtualRenderSurface.Methods.getBackingSurface, IConcreteRenderSurface.class, new Object[0]);
  }
  
  public void setBackingSurface(IConcreteRenderSurface backingSurface) {
    Native.manager.execMethod(VirtualRenderSurface.class, this, VirtualRenderSurface.Methods.setBackingSurface, new Object[] {backingSurface});
  }
  
  @Override
  protected void forceRender(Viewport clippingVP) {
    Native.manager.execMethod(VirtualRenderSurface.class, this, VirtualRenderSurface.Methods.render, new Object[] {clippingVP});
    // Flushing makes the queued render call execute now instead of waiting with other deferred
    // calls.
    Native.manager.flush();    //don't defer - force immediate 
  }

  public Dimension getMaximumSize() {
    // The native reply is decoded into a Dimension by nb3dUtil::readDimension.
    return Native.manager.exec(VirtualRenderSurface.class, this, VirtualRenderSurface.Methods.getMaximumSize, nb3dUtil::readDimension, new Object[0]);
  }  

  @Override
  public void repaint() {
    // Repainting renders right away rather than scheduling a later paint.
    render();
  }

}

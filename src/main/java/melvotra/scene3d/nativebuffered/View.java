/*
 * Wraps a render surface and a camera supplier so that callers can convert points and lengths
 * between world, view, local, camera and screen coordinates, zoom the camera, and build selection
 * volumes from screen rectangles. Most conversions first call updateLayout on the surface and then
 * delegate to whatever camera the supplier returns at that moment. Screen rectangles become
 * world-space volumes by unprojecting their corners at screen depths 0 and 1. AWT window
 * coordinates are mapped to view-screen coordinates by flipping y against the surface height and
 * applying the surface's UI scale.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.search.ITest;

public class View {
  
  //constructor injected
  private final Supplier<Camera> d_camera;
  private final IRenderSurface d_surface;
  
  //CONSTRUCT/DESTRUCT --------------------------------------------------------
  public View(IRenderSurface surface, Scene scene) {
    this(surface, ()->scene.getCamera()); //camera is looked up from the scene on each access
  }
  
  /**
   * The supplier is stored rather than called here, so each getCamera and conversion call uses the
   * camera it returns at call time.
   */
  public View(IRenderSurface surface, Supplier<Camera> camera) {   
    d_camera = camera;
    d_surface = surface;
    
  }

  //ACCESSORS -----------------------------------------------------------------
  public Camera getCamera() {
    return d_camera.get();
  }
  
  public IRenderSurface getSurface() {
    return d_surface;
  }
  
  //FUNCTIONS -----------------------------------------------------------------
  public void zoomAboutPoint(double factor, Point2d zoomPointScreen) {
    // screenToCamera refreshes the layout itself. The screen point is taken at depth 0, and only
    // its camera-space x and y go to the camera's zoom.
    Point3d zoomPointCam3d = screenToCamera(new Point3d(zoomPointScreen.x, zoomPointScreen.y, 0));
    Point2d zoomPointCam2d = new Point2d(zoomPointCam3d.x, zoomPointCam3d.y);
    updateLayout();
    getCamera().zoomAboutPoint(factor, zoomPointCam2d);
  }   
  
  /**
   * Zooms camera by factor, focusing about zoomCenter (in screen coordinates)
   * @param factor
   * @param zoomCenterScreen
   */
  public void zoom(double factor, Point2d zoomCenterScreen) {
    Point3d zoomCenterCam3d = screenToCamera(new Point3d(zoomCenterScreen.x, zoomCenterScreen.y, 0));
    Point2d zoomCenterCam2d = new Point2d(zoomCenterCam3d.x, zoomCenterCam3d.y);
    
    updateLayout();
    getCamera().zoom(factor, zoomCenterCam2d);
  }
  
  /**
   * Zooms camera by factor, focusing at camera origin
   * @param factor
   */
  public void zoom(double factor) {
    updateLayout();
    getCamera().zoom(factor, new Point2d(0,0));
  }
  
  public double calcScreenZValue(double distFromCamera) {
    updateLayout();
    return d_camera.get().calcScreenZValue(distFromCamera);
  }
   
  public Point3d constrainPointToView(Point3d refPoint, Point3d desiredLocation) {
    updateLayout();
    return d_camera.get().constrainPointToView(refPoint, desiredLocation);
  }
  
  public Point3d worldToView(Point3d world) {
    updateLayout();
    return d_camera.get().worldToView(world);
  }
  
  public Point4d worldToView(Point4d world) {
    updateLayout();
    return d_camera.get().worldToView(world);
  }
  
  public Point3d viewToWorld(Point3d view) {
    updateLayout();
    return d_camera.get().viewToWorld(view);
  }
  
  public Point4d viewToWorld(Point4d view) {
    updateLayout();
    return d_camera.get().viewToWorld(view);
  }
  
  public Point3d worldToLocal(Point3d world) {
    updateLayout();
    return d_camera.get().worldToLocal(world);
  }
  
  public Point3d worldToScreen(Point3d world) {
    updateLayout();
    return d_camera.get().worldToScreen(world);
  }
  
  public Point3d worldToScreen(Point4d world) {
    updateLayout();
    return d_camera.get().worldToScreen(world);
  }
  
  public Point3d screenToWorld(Point3d screen) {
    updateLayout();
    return d_camera.get().screenToWorld(screen);
  }
  
  /**
   * Places the 2D screen point at depth z and reuses the Point3d overload, which refreshes the
   * layout.
   */
  public Point3d screenToWorld(Point2d screen, double z) {
    return screenToWorld(new Point3d(screen.x, screen.y, z));
  }
  
  public double screenToWorld(double lengthScreen, Point3d refWorld) {
    updateLayout();
    return d_camera.get().screenToWorld(lengthScreen, refWorld);
  }
  
  public Point3d viewToScreen(Point4d view) {
    updateLayout();
    return d_camera.get().viewToScreen(view);
  }
  
  public Point3d viewToScreen(Point3d view) {
    updateLayout();
    return d_camera.get().viewToScreen(view);
  }
  
  public Point3d screenToView(Point3d screen) {
    updateLayout();
    return d_camera.get().screenToView(screen);
  }
  
  public double screenToView(double lengthScreen) {
    updateLayout();
    return d_camera.get().screenToView(lengthScreen);
  }
  
  /**
   * Find position in world whose screen-space coordinates match p. The screen
   * depth is read from the surface when it is a concrete render surface;
   * otherwise p is assumed to lie in the plane z=0.
   *       
   * @param p
   * @return
   */
  public Point3d screenToWorld(Point2d p) {
    double z;
    // Only a concrete surface can report a stored depth for a pixel. The pixel is picked by
    // truncating p, so (10.7, 3.2) reads the depth at (10, 3).
    if (d_surface instanceof IConcreteRenderSurface) {
      z = ((IConcreteRenderSurface)d_surface).getZValue((int)p.x, (int)p.y);
    } else {
      z = 0;
    }
    Point3d screen = new Point3d(p.x, p.y, z);
    return screenToWorld(screen);
  }
  
  /**
   * Measures the length at screen depth 0.
   */
  public double screenToWorld(double lengthDisplay) {
    return screenToWorld(lengthDisplay, 0);
  }
  
  public double screenToWorld(double lengthDisplay, double z) {
    // Unprojects both ends of a horizontal screen segment at the same depth and returns their
    // world distance. With lengthDisplay 5, it compares the world images of screen (5,0,z) and
    // (0,0,z).
    Point3d refWorld = screenToWorld(new Point3d(lengthDisplay, 0, z));
    Point3d originWorld = screenToWorld(new Point3d(0, 0, z));
    
    return refWorld.distance(originWorld);
  }

  public Point3d screenToCamera(Point3d screen) {
    updateLayout();
    return d_camera.get().screenToCamera(screen);
  }
  
  public Point2d windowScreenToViewScreen(Point windowScreen) {
    return windowScreenToViewScreen(new Point2d(windowScreen.x, windowScreen.y));
  }
  
  public Point2d windowScreenToViewScreen(Point2d windowScreen) {
    //flip y because window screen coords origin at top
    double x = windowScreen.x;
    // The flip uses the unscaled surface height. With height 600, window y 0 maps to 599 and y 599
    // maps to 0. Both axes are then multiplied by the UI scale, so at scale 2 window (10, 0)
    // becomes (20, 1198).
    double y = d_surface.getHeight() - windowScreen.y - 1;

    AffineTransform uiScaling = d_surface.getUiScaleTransform();
    return new Point2d(x * uiScaling.getScaleX(), y * uiScaling.getScaleY());
  }
  
  public Point2d viewScreenToWindowScreen(Point2d viewScreen) {
    double x = viewScreen.x;
    double y = viewScreen.y;

    AffineTransform uiScaling = d_surface.getUiScaleTransform();
    // Inverse of windowScreenToViewScreen: it divides by the UI scale first, then flips y. At
    // scale 2 and height 600, (20, 1198) returns (10, 0).
    return new Point2d(x / uiScaling.getScaleX(), d_surface.getHeight() - y / uiScaling.getScaleY() - 1);  
  }
  
  public Box3d toFrustum(Point2d center, double radius) {
    // The private builder returns a Box3d when infinite is false, which this cast relies on. The
    // radius serves as both half-width and half-height, so the region is a square.
    return (Box3d) toFrustum(center, radius, radius, false);
  }
  
  public ConvexHull toInfiniteFrustum(Point2d center, double radius) {
    return (ConvexHull) toFrustum(center, radius, radius, true);
  }
    
  public Box3d toFrustum(Point2d p1, Point2d p2) { 
    // Centre and half extents come from the midpoint and absolute differences, so the two corners
    // may be given in either order. For example, p1 (10,40) and p2 (30,0) give centre (20,20),
    // halfWidth 10 and halfHeight 20.
    Point2d center = new Point2d((p1.x+p2.x)*0.5, (p1.y+p2.y)*0.5);
    double halfWidth =  Math.abs(center.x - p1.x);
    double halfHeight = Math.abs(center.y - p1.y);
  
    return  (Box3d) toFrustum(center, halfWidth, halfHeight, false);
  }
  
  public ConvexHull toInfiniteFrustum(Point2d p1, Point2d p2) { 
    Point2d center = new Point2d((p1.x+p2.x)*0.5, (p1.y+p2.y)*0.5);
    double halfWidth =  Math.abs(center.x - p1.x);
    double halfHeight = Math.abs(center.y - p1.y);
  
    return  (ConvexHull) toFrustum(center, halfWidth, halfHeight, true);
  }
  
  /**
   * Builds the rectangle's four corners at screen depth 0 and at depth 1, then unprojects all
   * eight into world space.
   */
  private ITest<AABox> toFrustum(Point2d center, double halfWidth, double halfHeight, boolean infinite) {
    //near plane points
    Point3d p1 = new Point3d(center.x - halfWidth, center.y - halfHeight, 0);
    Point3d p2 = new Point3d(center.x + halfWidth, center.y - halfHeight, 0);  
    Point3d p3 = new Point3d(center.x + halfWidth, center.y + halfHeight, 0);
    Point3d p4 = new Point3d(center.x - halfWidth, center.y + halfHeight, 0);
  
    //far plane points
    Point3d p5 = new Point3d(p1.x, p1.y, 1); 
    // Each far corner shares x and y with its near corner, so p5..p8 keep the same winding as
    // p1..p4. The planes below depend on this pairing.
    Point3d p6 = new Point3d(p2.x, p2.y, 1); 
    Point3d p7 = new Point3d(p3.x, p3.y, 1); 
    Point3d p8 = new Point3d(p4.x, p4.y, 1); 
    
    //transform to world
    p1 = screenToWorld(p1);
    p2 = screenToWorld(p2);  
    p3 = screenToWorld(p3);
    p4 = screenToWorld(p4);
  
    p5 = screenToWorld(p5);
    p6 = screenToWorld(p6);
    p7 = screenToWorld(p7);
    p8 = screenToWorld(p8);
  
    // The finite case keeps all eight corners. The infinite case keeps only the four side planes,
    // each made from one near edge and its far counterpart, with no near or far cap.
    if (!infinite) {
      return new Box3d(p1,p2,p3,p4,p5,p6,p7,p8);
    } else {
      //define view frustum
      return new ConvexHull(new Plane3d(true, p1,p5,p6,p2), new Plane3d(true, p2,p6,p7,p3), 
          new Plane3d(true, p4,p3,p7,p8), new Plane3d(true, p4,p8,p5,p1));
    }
  }
  
  public Box3d getFrustum() {
    // The surface size is multiplied by the UI scale so that the rectangle spans view-screen
    // coordinates, matching what windowScreenToViewScreen produces.
    int width = getSurface().getWidth();
    int height = getSurface().getHeight(); 
  
    AffineTransform uiScaling = d_surface.getUiScaleTransform();
    return toFrustum(new Point2d(0, 0), new Point2d(width*uiScaling.getScaleX(), height*uiScaling.getScaleY()));
  }
  
  public void updateLayout() {
    d_surface.updateLayout();
  }
  
  /**
   * Get transformation matrix for transforming a point <b>xf</b> (expressed as
   * a four-vector), where :
   * <b>xTo</b> = <b>A</b><b>xf</b><br/>
   * and the superscript characters in the subscript represent a 
   * "from" coordinate system and a "to" coordinate system.
   * @param from
   * @param to
   * @return
   */
  public Matrix4d getTransform(int from, int to) {
    // The from and to identifiers are passed to the camera unchanged, after the layout is
    // refreshed.
    updateLayout();
    return getCamera().getTransform(from, to);
  }
}

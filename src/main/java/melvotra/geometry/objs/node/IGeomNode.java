/*
 * Defines a geometry tree node, with most operations on it as default methods: setters that copy
 * on change, transforms, bounds and primitive counts, flattening, picking, element and UV edits,
 * iteration and manipulation handles. Implementations supply the local parts, the children and
 * newNode. The apply and transform methods rebuild through newNode, so each node keeps its own
 * kind. These methods return the same node when the new part is the same object, which lets
 * callers detect change by reference. The heavier work is delegated to GeomNodeUtil.
 */
package melvotra.geometry.objs.node;

import java.awt.geom.NoninvertibleTransformException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.FlatMappedIterator;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.MappedIterator;
import melvotra.util.Pair;
import melvotra.util.TriFunction;

/**
 * Node in a geometry hierarchy, holding a local transform, geometry,
 * elements and child nodes.
 */
public interface IGeomNode extends IManipulatable
{
  /**
   * Bit flags for flatten and quickFlatten that combine with OR, e.g. OPT_FLATTEN_GEOM_GROUPS |
   * OPT_EXCLUDE_ELEMENTS gives 5; GeomNodeUtil acts on them.
   */
  public static final int OPT_FLATTEN_GEOM_GROUPS = 1;
  public static final int OPT_EXCLUDE_ROOT_XFORM = 2;
  public static final int OPT_EXCLUDE_ELEMENTS = 4;

  public ITransform getLocalTransform();
  public IGeom getLocalGeom();
  public IPropertySet getLocalElements();
  public Collection<? extends IGeomNode> getChildren();

  /**
   * Apply a transform onto this node's transform.
   */
  public default IGeomNode transform(TransformInfo xform)
  {
    ITransform thisXform = getLocalTransform();
    ITransform newXform = xform.xform.concatenate(thisXform);
    // If concatenation hands back this node's own transform object, nothing changed and the node
    // is reused.
    if (newXform == thisXform)
      return this;

    // try to bake the transform before concatenating it
    IGeomNode baked = GeomNodeUtil.bakeIfRecommended(xform, this);
    // Baking is judged on the incoming transform info, not on the concatenated one; a different
    // node means the transform went into the geometry and elements.
    if (baked != this)
      return baked;
    else
      return newNode(
          newXform,
          getLocalGeom(),
          getLocalElements(),
          getChildren());
  }
  /**
   * Like transform, but simply concatenate this node's transform without
   * baking elements and geometry.
   */
  public default IGeomNode quickTransform(TransformInfo xform)
  {
    ITransform thisXform = getLocalTransform();
    ITransform newXform = xform.xform.concatenate(thisXform);
    if (newXform == thisXform)
      return this;
    return newNode(
        newXform,
        getLocalGeom(),
        getLocalElements(),
        getChildren());
  }
  public default IGeomNode applyLocalGeom(IGeom geom)
  {
    // Reference comparison, not equals: only the very same object counts as unchanged, here and in
    // the setters below.
    if (geom == getLocalGeom())
      return this;
    return newNode(
        getLocalTransform(),
        geom,
        getLocalElements(),
        getChildren());
  }
  public default IGeomNode applyLocalTransform(ITransform xform)
  {
    if (xform == getLocalTransform())
      return this;
    return newNode(
        xform,
        getLocalGeom(),
        getLocalElements(),
        getChildren());
  }
  public default IGeomNode applyLocalElements(IPropertySet elements)
  {
    if (elements == getLocalElements())
      return this;
    return newNode(
        getLocalTransform(),
        getLocalGeom(),
        elements,
        getChildren());
  }

  /**
   * Builds a node of the implementing kind from the given parts; the apply and transform defaults
   * all route through it.
   */
  public IGeomNode newNode(
      ITransform xform,
      IGeom geom,
      IPropertySet elements,
      Collection<? extends IGeomNode> children);

  public default AABox getBoundingBox(AABox bounds)
  {
    // Bounds collected through btransformer are mapped by this node's transform into the caller's
    // space. Each child applies its own transform inside its call, so nested transforms compose.
    // The caller's bounds object is returned.
    TransformInfo ti = getLocalTransform().getInfo();
    AABox btransformer = GeomUtil.getBoundsTransformer(ti, bounds);
    getLocalGeom().getBoundingBox(btransformer);
    for (IGeomNode child : getChildren())
      child.getBoundingBox(btransformer);
    return bounds;
  }

  public default IGeomNode flatten(int options)
  {
    return GeomNodeUtil.flatten(this, options);
  }
  public default IGeomNode flatten()
  {
    return flatten(0);
  }
  public default IGeomNode bakeIfRecommended()
  {
    return GeomNodeUtil.bakeIfRecommended(TransformUtil.IDENTITY_INFO, this);
  }
  public default List<GeomNodeUtil.QuickFlatten> quickFlatten(int options)
  {
    return GeomNodeUtil.quickFlatten(this, options);
  }
  public default List<GeomNodeUtil.QuickFlatten> quickFlatten()
  {
    return quickFlatten(0);
  }

  /**
   * Returns the number of primitives with the specified mask, recursively.
   */
  public default int getNumPrims(int types)
  {
    // E.g. 3 local primitives and children holding 2 and 5 give 10.
    int count = getLocalGeom().getNumPrims(types);
    for (IGeomNode child : getChildren())
      count += child.getNumPrims(types);
    return count;
  }

  /**
   * Returns true if this node's geometry and that of all its children is empty.
   */
  public default boolean isGeomEmpty(boolean accurate)
  {
    // isLeaf short-circuits, so leaves never stream their empty child list.
    return getLocalGeom().isEmpty(accurate) && (isLeaf() || getChildren().stream().allMatch(n -> n.isGeomEmpty(accurate)));
  }

  /**
   * Returns this node's local elements for the given property.
   */
  public default <T> IElemSource<T> getElements(Elements.ElemProp<T> prop)
  {
    return getLocalElements().get(prop);
  }

  /**
   * Returns true if the specified elements of this node or any of its children
   * require a props source.
   */
  public default boolean isPropsSourceRequired(IPropertySet.Prop<? extends IElemSource<?>> elements)
  {
    if (getLocalElements().get(elements).isPropsSourceRequired())
      return true;
    // True as soon as this node or any descendant needs one; anyMatch stops at the first match.
    return getChildren().stream().anyMatch(child -> child.isPropsSourceRequired(elements));
  }

  public default boolean isLeaf() { return getChildren().isEmpty(); }

  /**
   * Returns the degrees of freedom that this node has.
   */
  public default IDOF getDOF() { return GeomNodeUtil.getDOF(this); }

  public IGeomNode getPickable(Runnable validateProgress, boolean wireframe);

  /**
   * Generate a version of this node that can be used in pick and ray-trace
   * operations.
   */
  public IGeomNode generatePickable(Runnable validateProgress, IPropsSrc dispProps, boolean wireframe);

  public default void pickPoints(
      IIsectCollector isects,
      IIsectFilter filter,
      Object source,
      Point3d rayBegin,
      Vector3d rayDirN,
      double maxDist,
      ITest<AABox> tester)
  {
    GeomNodeUtil.pickPoints(this, isects, filter, source, rayBegin, rayDirN, maxDist, tester);
  }

  /**
   * Always returns false.
   */
  @Deprecated
  public default boolean intersectsBox(Object source, IIsectFilter filter, ConvexHull region) { return false; }
  public default void pickBox(
      Object source,
      IIsectFilter filter,
      ConvexHull region,
      IBoxCollector isects)
    throws CancelObjectPicking
  {
    GeomNodeUtil.pickBox(this, source, filter, region, isects);
  }

  /**
   * Replaces the elements of the given property using the provided operator.
   */
  public default <T> IGeomNode applyElements(
      Elements.ElemProp<T> prop,
      BiFunction<Integer, IElemSource<T>, IElemSource<T>> replaceElem)
  {
    return GeomNodeUtil.applyElements(prop, this, replaceElem);
  }

  public default IGeomNode applyUVElements(
      String uvSet,
      BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> replaceElem)
  {
    return GeomNodeUtil.applyUVElements(uvSet, this, replaceElem);
  }
  public default IGeomNode initUVElements(IElemSource<Point2d> defuv)
  {
    // Passes a map that holds only defuv, under the same key that applyDefaultUVElements writes.
    return applyUniformProp(Elements.UV, Collections.singletonMap("teciuv0x193fa", defuv));
  }
  public default IGeomNode applyDefaultUVElements(IElemSource<Point2d> defuv)
  {
    // Wraps the value in a supplier that returns it every time.
    return applyDefaultUVElements(() -> defuv);
  }
  /**
   * Sets the default UV set to the supplied value, keeping any other UV sets.
   */
  public default IGeomNode applyDefaultUVElements(Supplier<IElemSource<Point2d>> defuv)
  {
    return applyProp(
        Elements.UV,
        (node, uvset) -> {
          // With no UV sets a one-entry map is enough. Otherwise the sets are copied into a
          // ListMap and the key is written, replacing any earlier default. defuv is asked for a
          // value each time this function runs.
          if (uvset.isEmpty())
            return Collections.singletonMap("teciuv0x193fa", defuv.get());
          else
          {
            Map<String, IElemSource<Point2d>> newuvset = new ListMap<>(uvset);
            newuvset.put("teciuv0x193fa", defuv.get());
            return newuvset;
          }
        });
  }
  public default IGeomNode applyUVElements(
      TriFunction<String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> replaceElem)
  {
    return GeomNodeUtil.applyUVElements(this, replaceElem);
  }
  public default <T> IGeomNode applyProp(IPropertySet.Prop<T> prop, BiFunction<IGeomNode, T, T> newVal)
  {
    return GeomNodeUtil.applyProp(prop, this, newVal);
  }
  public default <T> IGeomNode applyUniformProp(IPropertySet.Prop<T> prop, T newVal)
  {
    return GeomNodeUtil.applyUniformProp(prop, this, newVal);
  }

  public default <T> IGeomNode prune()
  {
    return GeomNodeUtil.prune(this);
  }
  public default void find(ITest<AABox> test, IResult<? super FoundPrimitive> result)
  {
    GeomNodeUtil.find(this, test, result);
  }
  public default void getAll(IResult<? super IPrimitive> result)
  {
    GeomNodeUtil.getAll(this, result);
  }
  /**
   * Result item for find: a primitive together with its index and its per-primitive elements.
   */
  public static class FoundPrimitive
  {
    public final int primIx;
    public final IPrimitive prim;
    public final IPrimElements elements;

    public FoundPrimitive(int primIx, IPrimitive prim, IPrimElements elements)
    {
      this.primIx = primIx;
      this.prim = prim;
      this.elements = elements;
    }
  }

  /**
   * Generic operation that may manipulate the entire geometry tree
   * via geometric and element transforms.
   */
  public default IGeomNode modify(Function<IGeom, IGeom> geomOp, Function<IPropertySet, IPropertySet> elementOp)
  {
    return GeomNodeUtil.modify(this, geomOp, elementOp);
  }

  /**
   * Returns an iterator over the nodes of this tree.
   */
  public default Iterator<IGeomNode> flatIterator()
  {
    return new GeomNodeUtil.FlatIterator(this);
  }
  public default Iterator<IGeom> flatGeomIterator()
  {
    return new MappedIterator<>(flatIterator(), n -> n.getLocalGeom());
  }
  public default Iterator<IPropertySet> flatElemIterator()
  {
    return new MappedIterator<>(flatIterator(), n -> n.getLocalElements());
  }
  public default <T> Iterator<IElemSource<T>> flatElemIterator(Elements.ElemProp<T> type)
  {
    return new MappedIterator<>(flatIterator(), n -> n.getElements(type));
  }
  public default Iterator<Map<String, IElemSource<Point2d>>> flatUVIterator()
  {
    return new MappedIterator<>(flatIterator(), n -> n.getLocalElements().get(Elements.UV));
  }
  public default Iterator<IElemSource<Point2d>> flatUVIterator(String uvSet)
  {
    // Nodes that lack the named set yield Elements.NO_UV.
    return new MappedIterator<>(flatIterator(), n -> n.getLocalElements().get(Elements.UV).getOrDefault(uvSet, Elements.NO_UV));
  }
  public default Iterator<ITransform> flatTransformIterator()
  {
    return new MappedIterator<>(flatIterator(), n -> n.getLocalTransform());
  }
  public default Iterator<Byte> iteratePrimTypes()
  {
    // Chains the prim-type iterators of each node's local geometry, in flatIterator order.
    return new FlatMappedIterator<>(flatGeomIterator(), geom -> geom.iteratePrimTypes(0));
  }

  @Override
  default void generateManipHandles(Consumer<? super IHandle> handles)
  {
    // Only this node's own geometry is asked for handles; children are not visited here.
    generateLocalHandles(this, handles);
  }
  public static void generateLocalHandles(IGeomNode node, Consumer<? super IHandle> handles)
  {
    IGeom geom = node.getLocalGeom();
    // Geometry that is not IManipulatable gives no handles; each handle it does give is wrapped
    // with this node, so locations are mapped through the node's transform.
    if (!(geom instanceof IManipulatable))
      return;
    ((IManipulatable)geom).generateManipHandles(handle -> handles.accept(new Handle(node, handle)));
  }
  // stops at the first generated handle
  default boolean canManipulate()
  {
    try
    {
      // Throwing leaves the consumer at the first handle; it must be unchecked because Consumer
      // cannot throw checked exceptions. Reaching the return false means no handle was generated.
      generateManipHandles(handle -> { throw new HandleFound(); });
      return false;
    }
    catch (HandleFound e)
    {
      return true;
    }
  }
  /**
   * Signal used only by canManipulate to stop handle generation.
   */
  static class HandleFound extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
  }

  /**
   * Adapts a handle on a node's local geometry to the node's parent space: locations go in through
   * the inverse transform and constraints come back through the forward one. Calls must go
   * getConstraint, which computes the matrices, then begin, any number of modify calls, then end,
   * which clears them.
   */
  public static class Handle implements IHandle
  {
    /**
     * Not final: each modify and end replaces it, so later edits build on the newest node.
     */
    private IGeomNode d_node;
    private final IHandle d_handle;

    /**
     * Forward and inverse local-transform matrices, set from getConstraint until end.
     */
    private Matrix4d t_xform;
    private Matrix4d t_invXform;

    public Handle(IGeomNode node, IHandle handle)
    {
      this.d_node = node;
      this.d_handle = handle;
    }

    @Override
    public boolean equals(Object obj)
    {
      // Equality and hash depend only on the wrapped handle, not on the node.
      return obj == this || (obj instanceof Handle && ((Handle)obj).d_handle.equals(d_handle));
    }

    @Override
    public int hashCode()
    {
      return d_handle.hashCode();
    }

    @Override
    public IGeomNode getGeom()
    {
      // The wrapped handle's geometry is in local space; quickTransform places it in the parent
      // space without baking.
      return d_handle
          .getGeom()
          .quickTransform(d_node.getLocalTransform().getInfo());
    }

    @Override
    public Pair<SnapMode, IIsectFilter> getPickFilter()
    {
      return d_handle.getPickFilter();
    }

    @Override
    public ISnapConstraint getConstraint(Point3d handleLoc)
    {
      try
      {
        // A non-invertible transform falls back to identity after the stack trace is printed, so
        // locations pass through unmapped.
        t_invXform = this.d_node.getLocalTransform().invert().toMatrix(false);
      }
      catch (NoninvertibleTransformException e)
      {
        e.printStackTrace();
        t_invXform = GeomConstants.IDENTITY4d;
      }
      t_xform = this.d_node.getLocalTransform().toMatrix(false);

      // The location is taken into local space with the fresh inverse before the wrapped handle is
      // asked for a constraint.
      handleLoc = Util3D.xform(t_invXform, handleLoc);
      ISnapConstraint constraint = d_handle.getConstraint(handleLoc);
      // A null constraint passes through; any other is mapped back out to parent space.
      return constraint == null ? constraint : constraint.transform(t_xform);
    }

    @Override
    public void begin(Point3d handleLoc, ISnapConstraint constraint)
    {
      assert t_invXform != null && t_xform != null;
      handleLoc = Util3D.xform(t_invXform, handleLoc);
      // Here the constraint goes the other way, into local space, to match the converted location.
      constraint = constraint == null ? constraint : constraint.transform(t_invXform);

      d_handle.begin(handleLoc, constraint);
    }

    @Override
    public IGeomNode modify(Point3d newLoc) throws ManipException
    {
      // The new location is mapped into local space before it reaches the wrapped handle.
      newLoc = Util3D.xform(t_invXform, newLoc);
      Object mod = d_handle.modify(newLoc);
      d_node = modify(mod);
      return d_node;
    }

    @Override
    public IGeomNode end()
    {
      d_node = modify(d_handle.end());
      // Clearing the matrices means getConstraint must be called again before the next begin.
      t_invXform = null;
      t_xform = null;
      return d_node;
    }

    private IGeomNode modify(Object mod)
    {
      // Only an IGeom result replaces the local geometry; any other value, null included, leaves
      // the node unchanged.
      if (mod instanceof IGeom)
        return d_node.applyLocalGeom((IGeom) mod);
      else
        return d_node;
    }
  }
}

/*
 * Base for geometry tree nodes that hold a transform, geometry and element set, and derive copies
 * of a subtree ready for picking. generatePickable walks the tree depth first. It gives each node
 * the slice of displacement props that matches its primitive count and recomputes crease elements
 * from normals per node. It rebuilds a node through newNode only when that node or a child
 * changed. getPickable keeps the non-wireframe result in a transient cache, which readObject
 * re-creates.
 */
package melvotra.geometry.objs.node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.IPropertySet;
import melvotra.util.SoftCachedValue;

public abstract class AGeomNode implements IGeomNode, Serializable
{
  private static final long serialVersionUID = 1L;

  public final ITransform xform;
  public final IGeom geom;
  public final IPropertySet elements;
  /**
   * Holds the pick-ready copy built by getPickable; transient because it is derived data.
   */
  private transient SoftCachedValue<IGeomNode> d_pickableGeom = new SoftCachedValue<>();

  public AGeomNode(ITransform xform, IGeom geom, IPropertySet elements)
  {
    this.geom = geom;
    this.elements = elements;
    this.xform = xform;
  }

  private void readObject(ObjectInputStream is)
      throws ClassNotFoundException, IOException
  {
    // Deserialization does not run this class's field initializers, so without this the cache
    // would be null and getPickable would throw NullPointerException.
    d_pickableGeom = new SoftCachedValue<>();
    is.defaultReadObject();
  }

  @Override
  public IPropertySet getLocalElements()
  {
    return elements;
  }
  @Override
  public IGeom getLocalGeom()
  {
    return geom;
  }
  @Override
  public ITransform getLocalTransform()
  {
    return xform;
  }

  @Override
  public IGeomNode getPickable(Runnable validateProgress, boolean wireframe)
  {
    if (wireframe)
      return this;
    else
    {
      return d_pickableGeom.get(() ->
      {
        // Pick data is built with IElemSource.UNUSED_PROPS, so normals must not depend on a props
        // source here.
        assert !isPropsSourceRequired(Elements.NORMAL);

        // generate pick data ignoring displacement elements
        return generatePickable(validateProgress, IElemSource.UNUSED_PROPS, false);
      });
    }
  }
  @Override
  public IGeomNode generatePickable(Runnable validateProgress, IPropsSrc dispProps, boolean wireframe)
  {
    if (wireframe)
      return this;
    int primOffset = 0;

    int numLocalPrims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
    // Props are consumed in tree order, this node's primitives first and then each child's in
    // turn; e.g. 10 local prims and children of 4 and 6 give the ranges (0,10), (10,4) and (14,6).
    IPropertySet pickElems = generatePickCreases(validateProgress, dispProps.subset(primOffset, numLocalPrims));
    primOffset += numLocalPrims;
    // Reference comparison works because generatePickCreases hands back the same set when nothing
    // changed.
    boolean modified = pickElems != elements;

    List<IGeomNode> pickChildren = new ArrayList<>(getChildren().size());
    for (IGeomNode child : getChildren())
    {
      int numChildPrims = child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
      IGeomNode pickChild = child.generatePickable(validateProgress, dispProps.subset(primOffset, numChildPrims), wireframe);
      primOffset += numChildPrims;

      pickChildren.add(pickChild);
      modified |= pickChild != child;
    }

    // Unchanged subtrees come back as the same objects, so the parent's != checks see no change.
    if (!modified)
      return this;
    return newNode(xform, geom, pickElems, pickChildren);
  }
  private IPropertySet generatePickCreases(Runnable validateProgress, IPropsSrc props)
  {
    // nothing to compute when every edge is already a crease
    Optional<Boolean> isAllCreased = Elements.getUniformVal(elements.get(Elements.CREASE));
    // An empty Optional means crease values vary, which counts as not all creased.
    if (isAllCreased.orElse(false))
      return elements;

    IElemSource<Boolean> pickCreases = Elements.generateCreasesFromNormals(validateProgress, geom, props, elements.get(Elements.NORMAL), elements.get(Elements.ORIENT));
    if (pickCreases == elements.get(Elements.CREASE))
      return elements;

    IPropertySet pickElems = Elements.copyOf(elements);
    pickElems.set(Elements.CREASE, pickCreases);
    return Elements.finalizeElements(pickElems);
  }
}

/*
 * Childless tree node whose getChildren always yields an empty list. A deserialized leaf with
 * empty geometry and an identity transform collapses to a shared empty node.
 */
package melvotra.geometry.objs.node;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.util.IPropertySet;

public class GeomNodeLeaf extends AGeomNode
{
  private static final long serialVersionUID = 1L;

  public static final IGeomNode EMPTY_NODE = new GeomNodeLeaf(TransformUtil.IDENTITY, EmptyGeom.INSTANCE, Elements.NONE);

  public GeomNodeLeaf(
      ITransform xform,
      IGeom geom,
      IPropertySet elements)
  {
    super(xform, geom, elements);
  }

  @Override
  public Collection<? extends IGeomNode> getChildren()
  {
    return Collections.emptyList();
  }

  @Override
  public boolean isLeaf()
  {
    return true;
  }

  @Override
  public IGeomNode newNode(
      ITransform xform,
      IGeom geom,
      IPropertySet elements,
      Collection<? extends IGeomNode> children)
  {
    // A leaf cannot take children, so anyone rebuilding a leaf must pass an empty collection.
    assert children.isEmpty();
    return new GeomNodeLeaf(xform, geom, elements);
  }

  private Object readResolve() throws ObjectStreamException
  {
    // Swaps the deserialized copy for GeomNodeUtil.EMPTY_NODE when its geometry is the EmptyGeom
    // singleton and its transform is identity, so that reference checks against the shared node
    // still match.
    if (getLocalGeom() == EmptyGeom.INSTANCE && getLocalTransform().isIdentity())
      return GeomNodeUtil.EMPTY_NODE;
    else
      return this;
  }
}

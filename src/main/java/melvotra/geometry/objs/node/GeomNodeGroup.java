/*
 * Tree node with any number of children; the collection reference is stored as given and returned
 * by getChildren, and newNode builds another group from replacement parts.
 */
package melvotra.geometry.objs.node;

import java.util.Collection;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

public class GeomNodeGroup extends AGeomNode
{
  private static final long serialVersionUID = 1L;

  public final Collection<? extends IGeomNode> children;

  public GeomNodeGroup(
      ITransform xform,
      IGeom geom,
      IPropertySet elements,
      Collection<? extends IGeomNode> children)
  {
    super(xform, geom, elements);
    this.children = children;
  }

  @Override
  public IGeomNode newNode(
      ITransform xform,
      IGeom geom,
      IPropertySet elements,
      Collection<? extends IGeomNode> children)
  {
    // Keeps the group kind, so rebuilds done through newNode stay groups.
    return new GeomNodeGroup(xform, geom, elements, children);
  }

  @Override
  public Collection<? extends IGeomNode> getChildren()
  {
    return children;
  }
}

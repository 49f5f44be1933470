/*
 * Combines a sequence of nodes into one tree. Runs of consecutive childless nodes that share an
 * equal local transform are packed into one node, with grouped geometry and their element sets
 * gathered by an ElementsBuilder. A node with children ends the current run and is kept as it is.
 * finish must be called after the last add.
 */
package melvotra.geometry.objs.node;

import java.util.ArrayList;
import java.util.List;

import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

public class GeomNodesMerger
{
  private ArrayList<IGeomNode> nodes = new ArrayList<>();
  private NodeBuilder builder = null;

  public void add(IGeomNode geom, int numPrims)
  {
    if (!geom.getChildren().isEmpty())
    {
      if (builder != null)
        nodes.add(builder.finish());
      builder = null;
      nodes.add(geom);
    }
    else
    {
      // E.g. adding A and B under T1 and then C under T2 emits one node for A and B before
      // starting a new run for C.
      if (builder != null && !builder.xform.equals(geom.getLocalTransform()))
      {
        nodes.add(builder.finish());
        builder = null;
      }
      if (builder == null)
        builder = new NodeBuilder(geom.getLocalTransform());
      builder.add(geom.getLocalGeom(), numPrims, geom.getLocalElements());
    }
  }
  public IGeomNode finish()
  {
    if (builder != null)
      nodes.add(builder.finish());
    // No nodes yields the empty node, and a single node is returned as it is rather than wrapped
    // in a group.
    if (nodes.size() <= 1)
      return nodes.isEmpty() ? GeomNodeUtil.EMPTY_NODE : nodes.get(0);
    nodes.trimToSize();
    return GeomNodeUtil.newNode(nodes);
  }

  private static class NodeBuilder
  {
    ITransform xform = null;
    ElementsBuilder elems = null;
    List<IGeom> geoms = null;

    public NodeBuilder(ITransform xform)
    {
      this.xform = xform;
      elems = new ElementsBuilder();
      geoms = new ArrayList<>();
    }

    public void add(IGeom geom, int numPrims, IPropertySet elements)
    {
      geoms.add(geom);
      elems.add(elements, numPrims);
    }

    public IGeomNode finish()
    {
      return GeomNodeUtil.newNode(xform, GeomUtil.group(geoms), elems.finish());
    }
  }
}

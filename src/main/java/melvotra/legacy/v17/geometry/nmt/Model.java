/*
 * Restores an old non-manifold model: after the default fields, face, edge and vertex topology is
 * read from the stream in that order as format V000, and readResolve wraps the main group in the
 * current Model.
 */
package melvotra.legacy.v17.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melvotra.geometry.nmt.Edge;
import melvotra.geometry.nmt.Face;
import melvotra.geometry.nmt.Vertex;

public class Model implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;
    
    private melvotra.geometry.nmt.Model.Group d_mainGroup;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        melvotra.geometry.nmt.Model.Version ver;
        ver = melvotra.geometry.nmt.Model.Version.V000;

        List<Face> invalidFaces = new ArrayList<Face>();
        for(Face face : d_mainGroup.faces)
        {
            face.readTopology(in, ver);
            // Faces without edge loops are collected and removed once the loop ends rather than
            // during iteration.
            if(face.edgeLoops.isEmpty())
                invalidFaces.add(face);
        }
        d_mainGroup.faces.removeAll(invalidFaces);

        // The stream is consumed sequentially, so reading faces, then edges, then vertices is an
        // order the data relies on.
        for(Edge edge : d_mainGroup.edges)
            edge.readTopology(in, ver);

        for(Vertex vert : d_mainGroup.verts)
            vert.readTopology(in, ver);
    }

    private Object readResolve() throws ObjectStreamException
    {
        return new melvotra.geometry.nmt.Model(d_mainGroup);
    }
}
